package unnamed;

import java.util.Hashtable;

import com.obrora.app.MainController;

/**
 * WidgetSubscribeThread used to load widgets.
 */
final class WidgetSubscribeThread extends Thread {
   /** The widget the thread is running in. */
   private final DetailScreen widget;

   /**
    * Constructor.
    * @param parent the parent widget
    */
   WidgetSubscribeThread(final DetailScreen parent) {
      widget = parent;
   }

   /**
    * Execute widget load.
    */
   public final void run() {
      // Adds this page's widget to the home list, or to the overflow list once home is full, then
      // reloads home. A title already open as a page is refused.
      ActionCallback widgetRDF;
      Hashtable homeWidgets;
      Hashtable overflowWidgets;
      boolean found = false;

      // set to busy
      widget.setLoading(true);
      widget.setSpinning(true);

      // check whether the widget has already been subscribed to
      for(int i = 0; i < MainScreen.app.getPages().size(); i++) {
         // A page with the same title counts as already subscribed.
         if(((Screen) MainScreen.app.getPages().elementAt(i)).getTitle().equals(widget.title)) {
            found = true;
            break;
         }
      }
      if(found) {
         // reset to idle
         widget.setLoading(false);
         widget.setSpinning(false);
         // widget has already been subscribed to
         MainScreen.app.showInfo(widget.title + " has already been subscribed to.");
         // close the already subscribed page
         MainScreen.app.closePage(widget.title);
      }
      else {
         // not subscribed - add the widget to home
         widget.setLoading(true);
         widget.setSpinning(true);

         // create a new RDF
         widgetRDF = new ActionCallback();
         widgetRDF.setTitle(widget.title);
         // The name is the text after the last space of the url, or the whole url when there is
         // none or it comes first; "news sport" gives "sport". An image url that is neither a url
         // nor starts with "/" gets baseUrl in front.
         widgetRDF.setSubtitle(DetailScreen.getSubtitle(widget));
         // use the last word of the url as name
         widgetRDF.setName(DetailScreen.getUrl(widget).lastIndexOf(' ') > 0 ?
             DetailScreen.getUrl(widget).substring(DetailScreen.getUrl(widget).lastIndexOf(' ') + 1, DetailScreen.getUrl(widget).length()) :
             DetailScreen.getUrl(widget));
         // fix relative url by adding base url
         widgetRDF.setImageUrl(StringUtils.isUrl(DetailScreen.getImageUrl(widget)) || DetailScreen.getImageUrl(widget).startsWith("/") ?
             DetailScreen.getImageUrl(widget) :
             (MainController.baseUrl + DetailScreen.getImageUrl(widget)));

         // add the widget to the subscribed widgets
         try {
            // set to busy
            widget.setLoading(true);
            widget.setSpinning(true);

            // get the subscribed widgets
            homeWidgets = DetailScreen.getTextBuffer(widget).get("~F5");
            overflowWidgets = DetailScreen.getTextBuffer(widget).get("~M5");

            try {
               // Home fills up to maxHomeWidgets; later widgets go to overflow.
               if(homeWidgets.size() < MainController.maxHomeWidgets) {
                  // load the icon image
                  widgetRDF.setImage(ImageLoader.load(widgetRDF.getImageUrl(), false));
                  // store the widget
                  DetailScreen.getTextBuffer(widget).set("~F5", widgetRDF);
                  // The key is the size before insertion, so keys run 0, 1, 2 as long as nothing
                  // is removed.
                  homeWidgets.put(new Integer(homeWidgets.size()), widgetRDF);
               }
               else {
                  // load the icon image
                  widgetRDF.setImage(ImageLoader.load(widgetRDF.getImageUrl(), false));
                  // store the widget
                  DetailScreen.getTextBuffer(widget).set("~M5", widgetRDF);
                  overflowWidgets.put(new Integer(overflowWidgets.size()), widgetRDF);
               }
            }
            catch(Exception e) {
               // Returns with both flags reset; nothing stored before the failure is undone.
               Logger.logError(e.toString());
               widget.setSpinning(false);
               widget.setLoading(false);
               MainScreen.app.showInfo("Sorry. The widget could not be added. Please try again later.");
               return;
            }

            try {
               // set to busy
               widget.setLoading(true);
               widget.setSpinning(true);

               // reload home
               final HomeScreen home = (HomeScreen) MainScreen.app.getPage("Home");
               home.loadWidgets();

               // reload home as soon as possible
               MainScreen.app.showPage(home, true);

               // stop spinning
               widget.setLoading(true);
               widget.setSpinning(false);
            }
            catch(Exception e) {
               Logger.logError(e.toString());
            }
         }
         // the widget load might fail due to out of memory error
         catch(OutOfMemoryError e) {
            // reset to idle
            widget.setSpinning(false);
            // OutOfMemoryError is not an Exception, so it reaches only this catch. Records with
            // this name are deleted from both lists, along with the widget's store.
            widget.setLoading(false);
            // widget load has failed
            MainScreen.app.showInfo("Sorry. There is not enough memory to add the widget. Please try again later.");
            // remove widget from the stored records
            RecordStorage.deleteRecordsNamed("~M5", widgetRDF.getName());
            RecordStorage.deleteRecordsNamed("~F5", widgetRDF.getName());
            try {
               // delete the widgets stores
               ComponentStore.deleteStore(widgetRDF.getName() + "Widgets");
            }
            catch(Exception f) {}

            // garbage collect
            System.gc();
            // Returns early; the flags were already reset above.
            System.gc();
            return;
         }

         // reset to idle
         widget.setLoading(false);
         widget.setSpinning(false);
      }
   }
}
