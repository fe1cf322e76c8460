/*
 * Gets images from the jar for paths starting with '/', or otherwise reads an HttpFetcher stream
 * fully into bytes and decodes them, and scales images by nearest-pixel sampling. A shared static
 * Hashtable keeps results under the path for load and under a caller-given key for scale, when the
 * caller asks. Failures are logged and give null.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads images: "/..." paths from the jar, http urls over the network. Loaded (and scaled)
 * images can be kept in memory under their path. null when the image can't be had.
 */
public final class ImageLoader {
    private static final Hashtable cache = new Hashtable();

    public ImageLoader() {
    }

    public static Image load(String path, boolean useCache) {
        if (path == null || path.length() == 0) {
            return null;
        }
        // A cache hit skips all loading; nothing in this class removes entries from the cache.
        if (useCache) {
            Image cached = (Image) cache.get(path);
            if (cached != null) {
                return cached;
            }
        }
        Image image = null;
        try {
            if (path.startsWith("/")) {
                image = Image.createImage(path);
            } else {
                InputStream in = HttpFetcher.openStream(path);
                if (in == null) {
                    return null;
                }
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int n;
                    // Reads in 1024-byte chunks until read returns 0 or -1, then decodes the
                    // collected bytes as one image.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    byte[] data = out.toByteArray();
                    image = Image.createImage(data, 0, data.length);
                } finally {
                    in.close();
                }
            }
        } catch (Exception e) {
            // Any exception, such as undecodable data or a stream failure, is logged and gives
            // null, and nothing is cached.
            Logger.logError("ImageLoader: " + path + " - " + e.toString());
            return null;
        }
        if (useCache) {
            cache.put(path, image);
        }
        return image;
    }

    public static Image loadImage(String path, boolean useCache) {
        return load(path, useCache);
    }

    /**
     * Scales the image to w x h (h -1 keeps the aspect ratio), nearest pixel.
     */
    public static Image scale(String key, Image image, int w, int h, boolean useCache) {
        int iw = image.getWidth();
        int ih = image.getHeight();
        // With h -1 the height follows the aspect ratio: a 100x50 image scaled to w 40 gets h =
        // 50*40/100 = 20.
        if (h == -1) {
            h = ih * w / iw;
        }
        if (w <= 0 || h <= 0) {
            return image;
        }
        int[] source = new int[iw * ih];
        image.getRGB(source, 0, iw, 0, 0, iw, ih);
        int[] scaled = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Each target pixel copies the source pixel at (x*iw/w, y*ih/h); scaling 100 wide to
            // 40, target x 3 reads source column 3*100/40 = 7.
            int row = (y * ih / h) * iw;
            for (int x = 0; x < w; x++) {
                scaled[y * w + x] = source[row + x * iw / w];
            }
        }
        Image result = Image.createRGBImage(scaled, w, h, true);
        if (useCache && key != null) {
            cache.put(key, result);
        }
        return result;
    }
}
