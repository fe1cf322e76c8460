/*
 * Stands in for the pictures the real services send: the ad server's banners, Google's static
 * map tiles, feed thumbnails and the phone camera's frames. Drawn at run time with java.awt
 * (works headless), so no binary images are kept in the repository.
 */
package stubs;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageIO;

public final class Pictures {

    private Pictures() {
    }

    /** PNG bytes of the image. */
    public static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A plain coloured picture with a caption: thumbnails, icons, wallpapers, ad banners. */
    public static BufferedImage label(int w, int h, String text) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = start(img);
        float hue = (text.hashCode() & 0xffff) / 65536f;
        g.setPaint(new GradientPaint(0, 0, Color.getHSBColor(hue, 0.5f, 0.95f), 0, h, Color.getHSBColor(hue, 0.8f, 0.55f)));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.drawRect(0, 0, w - 1, h - 1);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, Math.min(h / 3, 14))));
        int tw = g.getFontMetrics().stringWidth(text);
        g.drawString(text, Math.max(2, (w - tw) / 2), h / 2 + g.getFont().getSize() / 2 - 1);
        g.dispose();
        return img;
    }

    /**
     * A street map around lat,lon at a zoom level, on Google's Web Mercator grid: the streets sit
     * at fixed world positions, so another centre or zoom shows another part of the same plan.
     */
    public static BufferedImage map(double lat, double lon, int zoom, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = start(img);
        double scale = 256 * Math.pow(2, zoom);
        double cx = (lon + 180) / 360 * scale;
        double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
        double cy = (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * scale;
        double left = cx - w / 2.0, top = cy - h / 2.0;
        g.setColor(new Color(0xEDE8DC));
        g.fillRect(0, 0, w, h);
        int step = 40;
        for (long gx = (long) Math.floor(left / step); gx * step < left + w; gx++) {
            int x = (int) Math.round(gx * step - left);
            boolean main = Math.floorMod(gx, 5) == 0;
            g.setColor(main ? new Color(0xF5C242) : Color.WHITE);
            g.setStroke(new BasicStroke(main ? 5 : 3));
            g.drawLine(x, 0, x, h);
        }
        for (long gy = (long) Math.floor(top / step); gy * step < top + h; gy++) {
            int y = (int) Math.round(gy * step - top);
            boolean main = Math.floorMod(gy, 5) == 0;
            g.setColor(main ? new Color(0xF5C242) : Color.WHITE);
            g.setStroke(new BasicStroke(main ? 5 : 3));
            g.drawLine(0, y, w, y);
        }
        // rivers, also fixed in world coordinates: one every 240 world pixels down the plan
        g.setColor(new Color(0x9CC3E6));
        g.setStroke(new BasicStroke(8));
        for (long band = (long) Math.floor(top / 240) - 1; band * 240 < top + h + 60; band++) {
            int px = 0, py = 0;
            for (int x = 0; x <= w + 4; x += 4) {
                int y = (int) Math.round(band * 240 + 120 + 40 * Math.sin((left + x) / 90) - top);
                if (x > 0) {
                    g.drawLine(px, py, x, y);
                }
                px = x;
                py = y;
            }
        }
        // the marker at the centre
        int mx = w / 2, my = h / 2;
        g.setStroke(new BasicStroke(1));
        g.setColor(new Color(0xD03030));
        g.fillOval(mx - 6, my - 18, 12, 12);
        g.fillPolygon(new int[] {mx - 5, mx + 5, mx}, new int[] {my - 10, my - 10, my}, 3);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
        String caption = String.format(Locale.ROOT, "%.5f,%.5f z%d", lat, lon, zoom);
        g.setColor(new Color(255, 255, 255, 200));
        g.fillRect(0, h - 14, g.getFontMetrics().stringWidth(caption) + 6, 14);
        g.setColor(Color.BLACK);
        g.drawString(caption, 3, h - 3);
        g.dispose();
        return img;
    }

    /** One frame of the stand-in camera: a little landscape with a frame counter. */
    public static BufferedImage camera(int w, int h, int frame) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = start(img);
        g.setPaint(new GradientPaint(0, 0, new Color(0x5EA8E8), 0, h * 2 / 3, new Color(0xCDE6F7)));
        g.fillRect(0, 0, w, h * 2 / 3);
        g.setColor(new Color(0x5B9A3C));
        g.fillRect(0, h * 2 / 3, w, h - h * 2 / 3);
        g.setColor(new Color(0xFFD84A));
        int r = Math.max(6, h / 8);
        g.fillOval((frame * 7) % Math.max(1, w) , h / 6, r, r);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 10));
        g.drawString("CAMERA #" + frame, 4, h - 4);
        g.dispose();
        return img;
    }

    private static Graphics2D start(BufferedImage img) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        return g;
    }
}
