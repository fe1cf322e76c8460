/*
 * Submits a template screen's form on its own thread and handles the reply. First it registers the
 * content widgets of the selected tab in a "nav" or "Adjust" tab bar with the screen. Next it puts
 * the text of tagged input fields and checklist items into the template URL and fills remaining
 * placeholders from the search term. It then sends the URL with credentials stored under the
 * screen title. Replies in XML are bound to the first registered widget kind; other replies drive
 * login, register, subscribe or home-refresh handling. On a Profile screen, a successful reply
 * also stores each field's value.
 */
package unnamed;

import java.util.Vector;

import com.obrora.app.MainController;

final class SyncThread extends Thread{
    private final String template;
	private final String action;
	private final TemplateScreen screen;

	SyncThread(TemplateScreen screen, String template, String action){
		this.screen = screen;
		this.template = template;
		this.action = action;
	}
    
    public void run(){
    	screen.setBusy(true);
        // The tab bar is looked up as "nav" first and falls back to "Adjust".
        if(screen.getMenu().containsTag("nav") || (screen.getMenu().findChild("Adjust") instanceof TabBar) ){
        	TabBar nav = (TabBar) screen.getMenu().findChild("nav");
        	if(nav == null){
        		nav = (TabBar) screen.getMenu().findChild("Adjust");
        	}
        	if(nav.getChild(nav.getSelectedTab()) instanceof ItemGroup){
				ItemGroup current = (ItemGroup) nav.getChild(nav.getSelectedTab());
    			// Only direct children of the selected tab's group are scanned; each setter is
    			// called once per matching child, in child order.
    			for(int i = 0; i < current.getChildCount(); i++){
    				if(current.getChild(i) instanceof Carousel){
    					TemplateScreen.setSlideView(screen, (Carousel) current.getChild(i));
    				}
    				if(current.getChild(i) instanceof ItemCarousel){
    					TemplateScreen.setRefreshList(screen, (ItemCarousel) current.getChild(i));
    				}
    				if(current.getChild(i) instanceof ListBox){
    					TemplateScreen.setFeedList(screen, (ListBox) current.getChild(i));
    				}
    				
    				if(current.getChild(i) instanceof ScrollableList){
    					TemplateScreen.setPageList(screen, (ScrollableList) current.getChild(i));
    				}
    			}	
        	}
		}
		// Starts as the template with placeholders and is rewritten field by field below.
		String feedSource = template;
		String phone = "";
		
		for (int i = 0; i < screen.items.size(); i++) {
    		// A field qualifies only if it is an InputField or CheckListItem with a non-empty tag
    		// that still appears in the URL being built.
    		if (((((Widget) screen.items.elementAt(i) instanceof InputField)) || ((Widget) screen.items.elementAt(i) instanceof CheckListItem))
    				&& feedSource.indexOf(((Widget) screen.items.elementAt(i)).getTag()) >= 0
    				&& ((Widget) screen.items.elementAt(i)).getTag().length() > 0){
                // The phone number is captured before any field is cleared, so login and register
                // can still use it afterwards.
                if(((Widget) screen.items.elementAt(i)).getTag().equals("{phonenumber}")){
                    phone = ((Widget) screen.items.elementAt(i)).getText();
                }
    			feedSource = StringUtils.replace(feedSource, ((Widget) screen.items.elementAt(i)).getTag(), 
                        ((Widget) screen.items.elementAt(i)).getText());
    			// On the Profile screen, "{isnew}" becomes "1" when the stored Profile_Username
    			// record reads empty, else "0". On other screens, input fields are emptied once
    			// their text has been used.
    			if(screen.title.equals("Profile")){
                    feedSource = StringUtils.replace(feedSource, "{isnew}", RecordStoreUtil.readRecord(screen.title + "_Username").equals("") ? "1" : "0");
                } else if(((Widget) screen.items.elementAt(i) instanceof InputField)){
                    ((Widget) screen.items.elementAt(i)).setText("");
                }
    		}
    	}
		feedSource = screen.replacePlaceholders(feedSource, screen.searchTerm);
		
		try{
			HttpFetcher fetcher = new HttpFetcher(MainScreen.app);
            // Credentials are read from records keyed by the screen title with "_Username" and
            // "_Password" appended.
            HttpFetcher.setCredentials(RecordStoreUtil.readRecord(screen.title + "_Username"), RecordStoreUtil.readRecord(screen.title + "_Password"));
            String results = "";
            // The mode is picked in order. A URL containing "response=xml" is posted and parsed
            // even if it also has a comma; other URLs with a comma are posted; the rest are
            // requested. In this first branch, results stays empty.
            if(feedSource.indexOf("response=xml") >= 0){
                FeedParser feedParser = new FeedParser("item", true);
                fetcher.post(feedSource, feedParser);
                Vector loaded;
                // Only a non-empty item list is bound. Targets are tried as slide view, refresh
                // list, feed list, then page list. The first three append the widget and its data
                // to loadedItems and loadedItemData at matching positions. With no target
                // registered, the screen repopulates.
                if((loaded = feedParser.getItems()) != null && !loaded.isEmpty()){
                	if(TemplateScreen.slideViewOf(screen) != null){
                		screen.loadedItems.addElement(TemplateScreen.slideViewOf(screen));
                        screen.loadedItemData.addElement(loaded);
                        screen.bindSlideData(TemplateScreen.slideViewOf(screen), loaded);
        			} else if(TemplateScreen.refreshListOf(screen) != null){
        				screen.loadedItems.addElement(TemplateScreen.refreshListOf(screen));
        	            screen.loadedItemData.addElement(loaded);
        	            
        	            screen.bindSlideData(TemplateScreen.refreshListOf(screen), loaded);
        			} else if (TemplateScreen.feedListOf(screen) != null) {
                        screen.loadedItems.addElement(TemplateScreen.feedListOf(screen));
                        screen.loadedItemData.addElement(loaded);
                        screen.bindFeedData(TemplateScreen.feedListOf(screen), loaded);
                    } else if (TemplateScreen.pageListOf(screen) != null) {
        				TemplateScreen.pageListOf(screen).setAuxItems(loaded);
        				screen.bindPageData(TemplateScreen.pageListOf(screen), loaded);
        			} else {
        				screen.repopulate();
        			}
	            }
            } else if (feedSource.indexOf(",") >= 0) {
            	results = fetcher.post(feedSource, null);
            	MainScreen.app.showInfo(results);
            } else {
    			results = fetcher.request(feedSource, null);

                // The profile username is set from the phone field before the reply is checked,
                // and the "success" test ignores case.
                if(action.equalsIgnoreCase("login")){
                    Message profile = new Message();
                    profile.setUsername(phone);
                    MainScreen.app.setProfile(profile);
                    if(results == null){   
                        MainScreen.app.showInfo("Sorry. No response. Please try again later.");                        
                    } else if (results.toLowerCase().indexOf("success") >= 0) {
                        // The target page name is the title with "Login" replaced by an empty
                        // string, and the phone is stored under that name plus "_Username".
                        String page = StringUtils.replace(screen.title, "Login", "");
                        RecordStoreUtil.writeRecord(page + "_Username", phone);
                        Screen next = MainScreen.app.getPage(page);
                        if(next == null){
                            // A missing page is added from the same directory as the screen's
                            // source. For example, "a/b/BankLogin.xml" with page "Bank" gives
                            // "a/b/Bank.xml".
                            MainScreen.app.addCard(page, screen.sourceUrl.substring(0, screen.sourceUrl.lastIndexOf('/') + 1) + page + ".xml", null,
                                    new String[] {}, new String[] {}, null, 8437824, 1);
                            next = MainScreen.app.getPage(page);
                        }
                        if(next != null){
                            MainController.imageCache.loadImages(next, null, null);
                            MainScreen.app.showPage(next, true);
                            next.setExtra(1);
                        } else {
                            MainScreen.app.showInfo("Sorry. Please try again later.");
                        }
                    } else {
                        MainScreen.app.showInfo(results);
                    }                    
                } else if(action.equalsIgnoreCase("register")){
                    // On a success reply, the phone is stored as Profile_Username and Home is
                    // shown; the reply text is shown whether or not it succeeded.
                    Message profile = new Message();
                    profile.setUsername(phone);
                    MainScreen.app.setProfile(profile);
                    if(results.toLowerCase().indexOf("success") >= 0){
                        RecordStoreUtil.writeRecord("Profile_Username", phone);
                        Screen next = MainScreen.app.getPage("Home");
                        if(next != null){
                            MainScreen.app.showPage(next, true);
                            next.setExtra(0);
                        } else {
                            MainScreen.app.showInfo("Sorry. Please try again later.");
                        }
                    }
                    MainScreen.app.showInfo(results);     
                    
                } else if(action.equalsIgnoreCase("Subscribe")){
                    // The page name comes from the screen's current item. A missing page is
                    // created from the bundled "/res/templates/" copy, with the last argument 0
                    // only for "Add".
                    String page = screen.currentItem.getName();
                    Screen next = MainScreen.app.getPage(page);
                    if(next == null){
                        MainScreen.app.addCard(page, "/res/templates/" + page + ".xml", null,
                        new String[] {}, new String[] {}, null, 8437824, page.equals("Add") ? 0 : 1);
                        next = MainScreen.app.getPage(page);
                    }
                    if(next != null){
                        MainController.imageCache.loadImages(next, null, null);
                        MainScreen.app.showPage(next, true);
                        MainController.iconCache.loadIcon(next, "9", null);
                    }
                } else {
//show the home page
                    TemplateScreen next = (TemplateScreen) MainScreen.app.getPage("Home");
                    // Any other action shows Home, clears its "MyStocks" list when that is a
                    // ScrollableList, lays out that list and the description component again, and
                    // shows the reply.
                    MainScreen.app.showPage(next, true);
                    Widget saved = next.getContentGroup().findChild("MyStocks");
                    Widget description = next.getDescriptionComponent();
//and refresh its saved list
                    if (saved != null && saved instanceof ScrollableList) {
                        ((ScrollableList) saved).clearItems();
                    }
                    Vector statusComponents = new Vector();
                    if (saved != null) {
                    	statusComponents.addElement(saved);
                    }
                    if(description != null){
                        statusComponents.addElement(description);
                    }
                    
                    next.layoutItems(statusComponents);
                    if(next.getContentGroup() instanceof Carousel){ 
                        ((Carousel) next.getContentGroup()).scrollBy(1, 1);}
                    MainScreen.app.showInfo(results);
                }
            }
            // Only a reply containing "success" stores fields. Replies from the XML branch never
            // do, because results is empty there.
            if(screen.title.equals("Profile")){
                if(results.toLowerCase().indexOf("success") >= 0){
                    for(int i = 0; i < screen.items.size(); i++){
                        // The profile image item skips text storage; its stored image record is
                        // replaced only when the screen holds image bytes.
                        if(((Widget) screen.items.elementAt(i)).getTag().equals("{ProfileImage}")){
                        	if(TemplateScreen.imageBytesOf(screen) != null){
                        		RecordStorage.deleteRecordsNamed("ProfileImage", "");
                        		RecordStorage.saveImageRecord("ProfileImage", new ActionCallback(), ((Widget)screen.items.elementAt(i)).getImage());
                        	}
                        	continue;
                        }
//only called from profile screen
                        String tag = ((Widget) screen.items.elementAt(i)).getTag();
                        // Each remaining field's text is stored under its tag with the braces
                        // removed, so "{email}" becomes the key "email".
                        tag = StringUtils.replace(StringUtils.replace(tag, "{", ""), "}", "");
                        RecordStoreUtil.writeRecord(tag, ((Widget) screen.items.elementAt(i)).getText());
                        
                        // The "{title}" field's text also becomes the stored username for this
                        // screen and for Credits.
                        if(((Widget) screen.items.elementAt(i)).getTag().equals("{title}")){
                            RecordStoreUtil.writeRecord(screen.title + "_Username", ((Widget) screen.items.elementAt(i)).getText());
                            RecordStoreUtil.writeRecord("Credits_Username", ((Widget) screen.items.elementAt(i)).getText());
                        }
                    }
                    MainScreen.app.getPage("Home").setExtra(0);
                }
            }    
    	} catch (Exception e){
    		// Any exception clears the busy flag and shows a generic message; the flag is cleared
    		// again after the try in every case.
    		screen.setBusy(false);
            MainScreen.app.showInfo("Sorry. A problem occured while sending information. ");
    		e.printStackTrace();
    	}
    	screen.setBusy(false);
    }
}
