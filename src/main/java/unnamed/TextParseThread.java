package unnamed;

import javax.microedition.lcdui.Image;

final class TextParseThread extends Thread {
   private final PageView content;

   /**
    * When this is true the view is invalidated after parsing; the height listener is told either
    * way.
    */
   private final boolean notifyDone;

   TextParseThread(final PageView parent, final boolean notifyDone) {
      content = parent;
      this.notifyDone = notifyDone;
   }

   public final void run() {
      // check if page has a header image - load it
      if(PageView.getImageName(content) != null && PageView.getImageName(content).length() > 0) {
         // The name is blanked after loading so that a later run does not load the header again.
         PageView.setHeaderImage(content, ImageLoader.load(PageView.getImageName(content), false));
         PageView.setImageName(content, "");
      }

      // load all images
      for(int i = 0; i < PageView.getLines(content).length; i++) {
         // line without a link
         if(PageView.getLines(content)[i].indexOf("http://") < 0 && PageView.getLines(content)[i].indexOf("/res/") < 0) {
            // load the image if url looks like an image
            if(PageView.getLinkTarget(content).length() > 0 && (PageView.getLinkTarget(content).indexOf("png") >= 0 || PageView.getLinkTarget(content).indexOf("jpg") >= 0)) {
               // load the image
               Image image = ImageLoader.load(PageView.getLinkTarget(content), false);

               // check if image loaded
               if(image != null) {
                  // This branch reads the target left in the view, which every link line resets,
                  // so it can fire only on plain lines before the first link line; it always
                  // caches under key 0.
                  if(image.getWidth() > content.width) {
                  	// scale image to fit display
                  	image = ImageLoader.scale(PageView.getLinkTarget(content), image, content.width, -1, true);
                  }
                  // add the image to the loaded images
                  PageView.getImageCache(content).put(new Integer(0), image);
               }
            }
         }
         else {
            try {
               PageView.setLinkText(content, PageView.getLines(content)[i].substring(0, PageView.getLines(content)[i].indexOf("/res/") >= 0 ?
                  PageView.getLines(content)[i].indexOf("/res/") : PageView.getLines(content)[i].indexOf("http://")));
               PageView.setLinkUrl(content, PageView.getLines(content)[i].substring(PageView.getLines(content)[i].indexOf("/res/") >= 0 ?
                  PageView.getLines(content)[i].indexOf("/res/") : PageView.getLines(content)[i].indexOf("http://"), PageView.getLines(content)[i].length()));
               PageView.setLinkTarget(content, PageView.getLinkUrl(content).substring(0, PageView.getLinkUrl(content).indexOf(" ") >= 0 ?
                  PageView.getLinkUrl(content).indexOf(" ") : (PageView.getLinkUrl(content).endsWith(".") || PageView.getLinkUrl(content).endsWith("\"")) ?
                  PageView.getLinkUrl(content).length() - 1 : PageView.getLinkUrl(content).length()));
               if(PageView.getLinkTarget(content).endsWith(".") || PageView.getLinkTarget(content).endsWith("\"")) {
                  PageView.setLinkTarget(content, PageView.getLinkTarget(content).substring(0, PageView.getLinkTarget(content).length() - 1));
               }

               // Each [..] span is replaced by its decoded value, leftmost first, until no "[" is
               // followed by a "]".
               if(PageView.getLinkTarget(content).endsWith("png") || PageView.getLinkTarget(content).endsWith("jpg")) {
                  // replace encoded strings
                  while(PageView.getLinkTarget(content).indexOf("[") >= 0 && PageView.getLinkTarget(content).indexOf("]", PageView.getLinkTarget(content).indexOf("[")) >= 0) {
                     // extract content parameters
                     String param = PageView.getLinkTarget(content).substring(PageView.getLinkTarget(content).indexOf("[") + 1, PageView.getLinkTarget(content).indexOf("]"));
                     // replace the parameter with its decoded value
                     PageView.setLinkTarget(content, PageView.getLinkTarget(content).substring(0, PageView.getLinkTarget(content).indexOf("[")) +
                         (new EntityDecoder()).decode(param) +
                         PageView.getLinkTarget(content).substring(PageView.getLinkTarget(content).indexOf("]") + 1, PageView.getLinkTarget(content).length()));
                  }

                  // remove link from text
                  PageView.getLines(content)[i] = StringUtils.replace(PageView.getLines(content)[i], PageView.getLinkTarget(content), "");

                  // load the image
                  Image image = ImageLoader.load(PageView.getLinkTarget(content), false);
                  // An image that fails to load is skipped, but its address has already been cut
                  // from the line.
                  if(image != null) {
                     if(image.getWidth() > content.width) {
                     	// scale image to fit display
                     	image = ImageLoader.scale(PageView.getLinkTarget(content), image, content.width, -1, true);
                     }
                     // add the image to the loaded images
                     PageView.getImageCache(content).put(new Integer(i), image);
                  }
               }
               else {
                  // find the links suffix
                  PageView.setLinkSuffix(content, "");
                  // A non-image target may continue on the next line, so the last line never gets
                  // a suffix.
                  if(PageView.getLines(content).length > i + 1) {
                     PageView.setLinkSuffix(content, PageView.getLines(content)[i].endsWith(PageView.getLinkTarget(content)) ? PageView.getLines(content)[i + 1].substring(0,
                         PageView.getLines(content)[i + 1].indexOf(" ") >= 0 ?
                            PageView.getLines(content)[i + 1].indexOf(" ") : PageView.getLines(content)[i + 1].length()) : "");
                     if(PageView.getLinkSuffix(content).endsWith(".png") || PageView.getLinkSuffix(content).endsWith(".jpg")) {
                        PageView.setLinkSuffix(content, PageView.getLinkSuffix(content).substring(0, PageView.getLinkSuffix(content).length()));
                        String imageUrl = PageView.getLinkTarget(content) + PageView.getLinkSuffix(content);

                        // remove links and suffixes from text
                        PageView.getLines(content)[i] = StringUtils.replace(PageView.getLines(content)[i], PageView.getLinkTarget(content), "");
                        // Both parts are cut from their lines, and the image is cached under the
                        // first line's index.
                        PageView.getLines(content)[i + 1] = StringUtils.replace(PageView.getLines(content)[i + 1], PageView.getLinkSuffix(content), "");

                        // load the image
                        Image img = ImageLoader.load(imageUrl, false);
                        if(img != null) {
                           if(img.getWidth() > content.width) {
                           	// scale image to fit display
                           	img = ImageLoader.scale(imageUrl, img, content.width, -1, true);
                           }
                           // add the image to the loaded images
                           PageView.getImageCache(content).put(new Integer(i), img);
                        }
                        else {
                           System.out.println("Image is null: " + imageUrl);
                        }
                     }
                  }
               }
            }
            catch(Exception e) {
               // A line that throws is printed and skipped, but the target reset and the link
               // selection below still run for it.
               System.out.print(e.toString());
            }
            // the link belongs to this line only
            PageView.setLinkTarget(content, "");

            // select the first in the list of links
            if(PageView.getSelectedLink(content) == -1) {
               // The first link line becomes the selected link unless one is already selected.
               PageView.setSelectedLink(content, i);
            }
         }
      }

      // report the content height
      if(PageView.getListener(content) != null) {
         PageView.getListener(content).onContentHeight(content.getContentHeight());
      }

      // finished loading content
      if(notifyDone) {
         content.invalidate();
      }
   }
}
