package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * WidgetLoadThread used to load widgets.
 */
final class WidgetLoadThread extends Thread {
   /** The title of the widget. */
   private final String title;

   /** The contents of the widget. */
   private final String text;

   /** The id of the widget. */
   private final String widgetId;

   /** The type of the widget. */
   private final int type;

   /** The categories of the widget. */
   private final String categories;

   /** The category to open with. */
   private final String category;

   /** The widget the thread is running in. */
   private final DetailScreen widget;

   /**
    * Constructor.
    * @param parent the parent widget
    * @param title the title of the widget
    * @param text the textual content of the widget
    * @param widgetId the unique id of the widget
    * @param type the type of the widget
    * @param categories the categories of the widget
    * @param category the category to open with
    */
   WidgetLoadThread(final DetailScreen parent, final String title, final String text, final String widgetId, final int type, final String categories, final String category) {
      widget = parent;
      this.title = title;
      this.text = text;
      this.widgetId = widgetId;
      this.type = type;
      this.categories = categories;
      this.category = category;
   }

   /**
    * Execute widget load.
    */
   public final void run() {
      // Lays out the title, status popup and action menu, then fills the status text. The text is
      // fetched and stripped of HTML only when it is a url with no spaces. After that comes the
      // image for the action menu.
      try {
         // title
         DetailScreen.getLoadingLabel(widget).setText(title);

         // resize the title
         final Image myImage = DetailScreen.getLoadingLabel(widget).getImage();
         // Label height is its content height plus one font line, and it grows to the icon height
         // + 10 if that is larger. Content 30 and font 14 give 44; a 40 px icon makes it 50.
         DetailScreen.getLoadingLabel(widget).setSize(DetailScreen.getLoadingLabel(widget).getWidth(), DetailScreen.getLoadingLabel(widget).getContentHeight() +
             DetailScreen.getLoadingLabel(widget).getFont().getHeight());
         if(myImage != null && myImage.getHeight() + 10 > DetailScreen.getLoadingLabel(widget).getHeight()) {
            DetailScreen.getLoadingLabel(widget).setSize(DetailScreen.getLoadingLabel(widget).getWidth(), myImage.getHeight() + 10);
         }

         // place below label
         DetailScreen.getActionMenu(widget).place(0, DetailScreen.getLoadingLabel(widget).getPosY() + DetailScreen.getLoadingLabel(widget).getHeight() + 1);
         // The popup spans from the label's bottom to the toolbar plus one status font line. Label
         // bottom 60, toolbar at 280 and font 14 give 234.
         DetailScreen.getPopup(widget).attachPlayer(DetailScreen.getStatusText(widget));
         DetailScreen.getPopup(widget).resize(DetailScreen.getLoadingLabel(widget).getWidth(), widget.toolbar.getPosY() - (
             DetailScreen.getLoadingLabel(widget).getPosY() + DetailScreen.getLoadingLabel(widget).getHeight()) +
             DetailScreen.getStatusText(widget).getFont().getHeight());
         // Starts right under the label; it moves below the action menu if that menu gets an
         // image.
         DetailScreen.getPopup(widget).place(DetailScreen.getLoadingLabel(widget).getPosX(), DetailScreen.getLoadingLabel(widget).getPosY() +
             DetailScreen.getLoadingLabel(widget).getHeight());

         // set spinning during request
         widget.setSpinning(true);

         // fetch url or use text as is
         String content = StringUtils.isUrl(text) && text.indexOf(" ") == -1 ?
             StringUtils.stripHtml((new HttpFetcher(MainScreen.app)).get(text)) :
             text;

         // status message
         DetailScreen.getStatusText(widget).setText(content == null || content.equals("") ?
             "..." :
             content);

         // reset to idle
         widget.setSpinning(false);

         // set to busy
         widget.setLoading(true);

         // load the ad unless adding or browsing categories
         if(!widgetId.equals("Add") && !widgetId.equals("Category")) {
            // redirect url of the ad
            DetailScreen.getActionMenu(widget).setSubtext("http://ads.example:8080/ad?type=redirect&widget=" + widgetId);

            // load the ad image from the server
            DetailScreen.getActionMenu(widget).setImage(ImageLoader.load(
                "http://ads.example:8080/ad?type=get&widget=" + widgetId + "&category=textpage&height=" + (widget.height / 16 + 20),
                false));

            // check if an image has been retrieved - adjust position and size
            if(DetailScreen.getActionMenu(widget).getImage() != null) {
               // adjust height
               DetailScreen.getActionMenu(widget).setSize(widget.width + 1,
                  DetailScreen.getActionMenu(widget).getImage().getHeight() + (DetailScreen.getActionMenu(widget).getImage().getHeight() < 2 ? -1 : 4));

               // Menu height is image height + 4, or image height - 1 below 2 px. A 1 px image
               // gives 0 and the popup is left alone; a 30 px image shrinks the popup by 34.
               if(DetailScreen.getActionMenu(widget).getHeight() > 0) {
                  // adjusting the popups height appropriately
                  DetailScreen.getPopup(widget).resize(DetailScreen.getPopup(widget).getWidth(), DetailScreen.getPopup(widget).getHeight() -
                      DetailScreen.getActionMenu(widget).getHeight());

                  // adjusting the popup position as well
                  DetailScreen.getPopup(widget).place(DetailScreen.getPopup(widget).getPosX(), DetailScreen.getActionMenu(widget).getPosY() +
                      DetailScreen.getActionMenu(widget).getHeight());
               }
            }
         }

         // reset to idle
         widget.setLoading(false);
      }
      catch (Exception e) {
         // Both flags are reset on any failure, and the options menu below is still built.
         Logger.logError(e.toString());

         // reset to idle
         widget.setSpinning(false);
         widget.setLoading(false);
      }

      // create the options menu if not present
      if(!widget.hasComponent(widget.optionsPanel)) {
         // First build: Share, then Close. It is added only when no options panel is present.
         try {
            final Vector items = new Vector();
            final ContentItem closeItem = new ContentItem();
            final ContentItem shareItem = new ContentItem();

            // displays the text page options menu
            closeItem.setTitle("Close");
            closeItem.setIcon("/res/ic_menu_close_clear_cancel.png");
            shareItem.setTitle("Share");
            shareItem.setIcon("/res/ic_menu_share.png");
            items.addElement(shareItem);
            items.addElement(closeItem);

            // display the strip
            widget.contentPanel = new Carousel("cont1", new String[] { }, new ItemGroup[] { });
            widget.contentPanel.setSelected(true);
            // Strip is five pixels wider than the canvas and starts at the canvas height, below
            // its visible rows.
            widget.contentPanel.setSize(widget.getCanvasWidth() + 5, widget.getCanvasHeight());
            widget.contentPanel.setPosition(0, widget.getCanvasHeight());
            widget.contentPanel.setSelected(true);

            // create the menu
            widget.optionsPanel = new Carousel("Options", new String[] { "", "" }, new ItemGroup[] { new ItemGroup("c4"),
                widget.contentPanel });
            // Offset is toolbar height × 2 - 2, plus 2 when height ≤ width, minus height / 200
            // above 300. Toolbar 20 on a 240 × 320 canvas gives 40 - 2 - 1 = 37.
            widget.layoutItems(items, (widget.toolbar.getHeight() * 2 - 2 +
                (widget.height > widget.width ? 0 : 2)) -
                (widget.height > 300 ? widget.height / 200 : 0));
            widget.optionsPanel.place(0, 0);
            widget.addComponent(widget.optionsPanel);
            widget.optionsPanel.setSelected(false);
            widget.optionsPanel.setPressed(false);
         }
         catch (Exception e) {
            Logger.logError(e.toString());
         }
      }

      // reset busy
      if(DetailScreen.isBusy(widget)) {
         // Busy marks that the previous run built the action menu. That menu is replaced with
         // Close and Share here and added at the end of run.
         DetailScreen.setBusy(widget, false);
         try {
            // clear existing menu if any
            if(widget.hasComponent(widget.optionsPanel)) {
               // remove the component
               widget.removeComponent(widget.optionsPanel);
            }

            // displays the text page options menu
            final Vector items = new Vector();
            final ContentItem closeItem = new ContentItem();
            final ContentItem shareItem = new ContentItem();

            // displays the text page options menu
            closeItem.setTitle("Close");
            closeItem.setIcon("/res/ic_menu_close_clear_cancel.png");
            shareItem.setTitle("Share");
            shareItem.setIcon("/res/ic_menu_share.png");
            items.addElement(shareItem);
            items.addElement(closeItem);

            // display the strip
            widget.contentPanel = new Carousel("cont1", new String[] { }, new ItemGroup[] { });
            widget.contentPanel.setSelected(true);
            widget.contentPanel.setSize(widget.getCanvasWidth() + 5, widget.getCanvasHeight());
            widget.contentPanel.setPosition(0, widget.getCanvasHeight());
            widget.contentPanel.setSelected(true);

            // create the menu
            widget.optionsPanel = new Carousel("Options", new String[] { "", "" }, new ItemGroup[] { new ItemGroup("c4"),
                widget.contentPanel });

            // layout
            widget.layoutItems(items, (widget.toolbar.getHeight() * 2 - 2 +
                (widget.height > widget.width ? 0 : 2)) -
                (widget.height > 300 ? widget.height / 200 : 0));
         }
         catch (Exception e) {
            Logger.logError(e.toString());
         }
      }

      // redisplay component menu
      if(type == DetailScreen.MODE_LIST || type == DetailScreen.MODE_SEARCH || type == DetailScreen.MODE_VIEW ||
         type == DetailScreen.MODE_COMPACT || type == DetailScreen.MODE_FEED || categories.indexOf(",") >= 0) {
         // set busy
         DetailScreen.setBusy(widget, true);

         // Setting busy makes the next run rebuild the plain Close and Share menu. category must
         // be non-null for every type but MODE_LIST.
         try {
            // clear existing menu if any
            if(widget.hasComponent(widget.optionsPanel)) {
               // remove the component
               widget.removeComponent(widget.optionsPanel);
            }

            final Vector items = new Vector();
            final ContentItem addItem = new ContentItem();
            final ContentItem shareItem = new ContentItem();

               // displays the text page options menu
               addItem.setTitle(type == DetailScreen.MODE_LIST ? "Add" :
                   category.indexOf("Portfolio") >= 0 ? "Remove" :
                   type == DetailScreen.MODE_SEARCH ? "Add to Portfolio" :
                   category.indexOf("Fantasy") >= 0 ? "Remove" :
                   type == DetailScreen.MODE_FEED ? "Add to Fantasy" : type == DetailScreen.MODE_SUMMARY ? "Apply" :
                   type == DetailScreen.MODE_VIEW || categories.indexOf(",") >= 0 ? "Map" : "Open");
               // The icon is chosen apart from the title. The title matches a category containing
               // Portfolio or Fantasy, but the icon needs one ending with it, so the two can
               // disagree.
               addItem.setIcon(type == DetailScreen.MODE_LIST ? "/res/ic_menu_add.png" :
                   (category.endsWith("Portfolio") || category.endsWith("Fantasy")) ? "/res/ic_menu_close_clear_cancel.png" :
                   (type == DetailScreen.MODE_SEARCH || type == DetailScreen.MODE_FEED) ? "/res/ic_menu_add.png" :
                   "/res/ic_menu_view.png");
               shareItem.setTitle("Share");
               shareItem.setIcon("/res/ic_menu_share.png");
            // The action item always comes first and Share second.
            items.addElement(addItem);
            items.addElement(shareItem);
            // List pages get three more items after Share, in this order.
            if(type == DetailScreen.MODE_LIST) {
               // the account actions on the item (ActionThread)
               final String[] actions = { "Retweet", "Reply", "Favourite" };
               for(int i = 0; i < actions.length; i++) {
                  final ContentItem actionItem = new ContentItem();
                  actionItem.setTitle(actions[i]);
                  actionItem.setIcon("/res/ic_menu_share.png");
                  items.addElement(actionItem);
               }
            }

            // display the strip
            widget.contentPanel = new Carousel("cont1", new String[] { }, new ItemGroup[] { });
            widget.contentPanel.setSelected(true);
            widget.contentPanel.setSize(widget.getCanvasWidth() + 5, widget.getCanvasHeight());
            widget.contentPanel.setPosition(0, widget.getCanvasHeight());
            widget.contentPanel.setSelected(true);

            // create the menu
            widget.optionsPanel = new Carousel("Options", new String[] { "", "" }, new ItemGroup[] { new ItemGroup("c4"),
                widget.contentPanel });
            widget.layoutItems(items, (widget.toolbar.getHeight() * 2 - 2 +
                (widget.height > widget.width ? 0 : 2)) -
                (widget.height > 300 ? widget.height / 200 : 0));
         }
         catch (Exception e) {
            Logger.logError(e.toString());
         }
      }
      // Runs on every path, so optionsPanel must exist by now.
      widget.optionsPanel.place(0, 0);
      widget.addComponent(widget.optionsPanel);

      // select the menu on list, search and feed pages
      if(type == DetailScreen.MODE_LIST || type == DetailScreen.MODE_SEARCH || type == DetailScreen.MODE_FEED) {
         // List, search and feed pages open with focus on the menu; the others leave it unselected
         // and unpressed.
         widget.optionsPanel.setSelected(true);
         widget.optionsPanel.scrollBy(1, 0);
         widget.setFocus(widget.optionsPanel);
      }
      else {
         widget.optionsPanel.setSelected(false);
         widget.optionsPanel.setPressed(false);
      }
   }
}
