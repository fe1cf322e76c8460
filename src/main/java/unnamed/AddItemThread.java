/*
 * Runs on its own thread and either refreshes a template screen or, when the input field's tag is
 * "add", fetches an XML item feed and copies hints from it. In the add branch it builds a feed URL
 * from the screen's locale, region and title. It keeps the feed entries whose name, description or
 * hint contains the search term. Their hint goes onto each list child of the container whose text
 * equals one of the screen's items, and the screen is repopulated after each such match.
 * Exceptions in either branch are logged, not rethrown.
 */
package unnamed;

import com.obrora.app.MainController;

final class AddItemThread extends Thread{
	private final InputField field;
	private final ItemGroup container;
	private final TemplateScreen screen;

	AddItemThread(TemplateScreen screen, InputField field, ItemGroup container){
		this.screen = screen;
		this.field = field;
		this.container = container;
	}
    
    public void run(){
		// The tag is lowercased before the comparison, so "Add" or "ADD" also take the fetch
		// branch; any other tag only repopulates.
		if(field.getTag().toLowerCase().equals("add")){
			// the term lowercased like the fields it is matched against: repopulate() below consumes screen.searchTerm
			String term = screen.searchTerm.toLowerCase();
			screen.setBusy(true);
			try {
                FeedParser feedParser = new FeedParser("item", true);
                HttpFetcher fetcher = new HttpFetcher(MainScreen.app);
                // The parser is handed to the request and its items are read afterwards. For
                // example, locale "en", region "US" and title "News" give the base URL plus
                // "res/en_US/data/defaultNews.xml".
                fetcher.request(MainController.baseUrl + "res/" + screen.getLocale() + "_" + screen.getRegion()
                        + "/data/default" + screen.title + ".xml",
                        feedParser);
                           
                for(int j = 0; j < feedParser.getItems().size(); j++){
                    String feedTitle = ((ActionCallback) feedParser.getItems().elementAt(j)).getName();
                    String token = ((ActionCallback) feedParser.getItems().elementAt(j)).getHint();
                    
                    String description = ((ActionCallback) feedParser.getItems().elementAt(j)).getDescription();
                    // A plain substring test on each of the three fields; an empty term matches
                    // every entry because indexOf of an empty string returns 0.
                    if(feedTitle.toLowerCase().indexOf(term) >= 0 || description.toLowerCase().indexOf(term) >= 0 || token.toLowerCase().indexOf(term) >= 0) {
                        for(int i = 0, size = container.getChildCount(); i < size; i++){
                        	Widget child;
                        	if((child = container.getChild(i)) instanceof ScrollableList){
                        		for(int k = 0, widgetSize = screen.items.size(); k < widgetSize; k++){
		                            if(((Widget) screen.items.elementAt(k)).getText().equals(child.getText())){
                                         // Only one leading space is stripped; the same trimmed
                                         // hint goes to both the list child and the matching
                                         // screen item.
                                         token = token.startsWith(" ") ? token.substring(1) : token;
		                                 child.setHint(token);
		                                 ((Widget) screen.items.elementAt(k)).setHint(token);
		                                 screen.setBusy(true);
		                                 // The break ends the scan of screen items for this child
		                                 // only. Other children and later feed entries can still
		                                 // match, so repopulate may run several times in one pass.
		                                 screen.repopulate();
		                                 break;
		                            }
                        		}
                        	}
                        }
                    }
                } 
			} catch (Exception e) {
				Logger.logError(e.toString());
			}	
			// Reached whether or not the fetch threw an Exception, so the busy flag set above is
			// cleared in both cases.
			screen.setBusy(false);
		} else {
			try {
				screen.repopulate();
			} catch (Exception e) {
				Logger.logError(e.toString());
			}
		}
    }
}
