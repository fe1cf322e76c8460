/*
 * Runs on its own thread to fetch a static map image for a coordinate string and hand it to the
 * owning view. It marks the view loading and busy and derives the map center from the first
 * location entry. It then stores the request address on the view, decodes the downloaded image and
 * adds the map and cursor components. Any failure sets an error result and shows it through the
 * controller.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

import com.obrora.app.MainController;

final class MapLoader extends Thread {
	private final String [] locations;
	private final MapView owner;
	private final MainController callback;
	MapLoader(MapView owner, String[] locations, MainController callback) {this.owner=owner; this.locations=locations;this.callback=callback;}

	
	
    public final void run() 
    {  
    	owner.setLoading(true); 
    	owner.setBusy(true); 
    	InputStream imageStream = null;
    	try 
        { 
    		// A leading space is dropped and spaces become commas, so " 1.5 36.8" becomes
    		// 1.5,36.8.
    		String location = locations[0].startsWith(" ")? locations[0].substring(1).replace(' ', ','):locations[0].replace(' ', ',');
    		location =  location.endsWith(",") ? location.substring(0, location.length() - 1) : location; // remove trailing comma
    		// 1. keep only the part after the last '|'
    		location =  location.indexOf("|") >= 0 ? location.substring(location.lastIndexOf('|') + 1, location.length()) : location;
    		// 2. cut off anything from a remaining '|'
    		location =  location.indexOf("|") >= 0 ? location.substring(0, location.indexOf('|')) : location;
    		// 3. if no coordinate, fall back to a default location
    		if (location.length() == 0 || StringUtils.isUrl(location)) {
    		location = "-1.283333,36.816667"; // Nairobi
    		locations[0] = "h";
    		}
    		
    		owner.setUrl("http://maps.google.com/staticmap?center=" + location + "&markers=" +location + "&zoom=13&size=" + owner.getWidth() + "x" + owner.getHeight() + "&format=jpg&maptype=mobile");
	        Image map = Image.createImage(imageStream=HttpFetcher.openStream(owner.getUrl()));
	        if(map!=null) owner.setImages(new Image[]{map});  
	        owner.addComponent(owner.getMap());
	        owner.addComponent(owner.getCursor());
           	
        } catch (Exception ex) { 
           owner.setResult("Oops. No map!");
           Logger.logError(ex.toString()); 
           callback.showInfo(owner.getResult()+ " " +ex.toString());
         } finally {
        	try{if (imageStream!=null) imageStream.close();}catch (Exception ex){}
         }
         // The flags are cleared after the finally block, on both the success and the failure
         // path.
         owner.setBusy(false);  
         owner.setLoading(false); 
    }
}
