/*
 * Pixel-by-pixel filters (opacity, black and white, grayscale) built on one map loop, plus a
 * rotation that enlarges the canvas to fit. DitherFilter also uses luminance.
 */
package zaldetra.utils.img;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.function.IntUnaryOperator;

/**
 * Each method returns a new ARGB image and leaves its argument as it was.
 */
public final class ImageUtils {

    private ImageUtils() {}

    /**
     * Multiplies each pixel's alpha by opacity (0 to 1).
     */
    public static BufferedImage opacity(BufferedImage img, float opacity) {
        // Only the top byte changes: alpha 200 at opacity 0.5 becomes 100, and the colour stays
        // the same.
        return map(img, argb -> Math.round((argb >>> 24) * opacity) << 24 | (argb & 0xFFFFFF));
    }

    /**
     * Pixels at least half bright become white, the others black; alpha is kept.
     */
    public static BufferedImage blackAndWhite(BufferedImage img) {
        // The threshold is the same 128 that DitherFilter uses, so a grey of exactly 128 turns
        // white.
        return map(img, argb -> (argb & 0xFF000000) | (luminance(argb) >= 128 ? 0xFFFFFF : 0));
    }

    public static BufferedImage grayscale(BufferedImage img) {
        // Multiplying by 0x010101 copies the value into red, green and blue; 100 gives 0x646464.
        return map(img, argb -> (argb & 0xFF000000) | luminance(argb) * 0x010101);
    }

    /**
     * Turns the image by angle degrees clockwise, inside the box that holds the turned image.
     */
    public static BufferedImage rotate(BufferedImage img, int angle) {
        double rad = Math.toRadians(angle);
        double sin = Math.abs(Math.sin(rad)), cos = Math.abs(Math.cos(rad));
        int w = img.getWidth(), h = img.getHeight();
        // A 100 by 50 image turned 90 degrees gets a 50 by 100 box; turned 45 degrees, about 106
        // by 106.
        int nw = (int) Math.round(w * cos + h * sin), nh = (int) Math.round(h * cos + w * sin);
        BufferedImage result = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        // Turning about the new centre and drawing the image centred on that point keeps it inside
        // the box.
        g.translate(nw / 2.0, nh / 2.0);
        g.rotate(rad);
        g.drawImage(img, -w / 2, -h / 2, null);
        g.dispose();
        return result;
    }

    /**
     * 0 (black) to 255 (white).
     */
    static int luminance(int argb) {
        // The weights 299, 587 and 114 out of 1000 favour green; pure white gives 255 and pure red
        // gives 76.
        return (((argb >> 16) & 0xFF) * 299 + ((argb >> 8) & 0xFF) * 587 + (argb & 0xFF) * 114) / 1000;
    }

    /**
     * Reads each pixel through getRGB, so any input image type works, and writes into a new ARGB
     * image of the same size.
     */
    private static BufferedImage map(BufferedImage img, IntUnaryOperator pixel) {
        BufferedImage result = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                result.setRGB(x, y, pixel.applyAsInt(img.getRGB(x, y)));
            }
        }
        return result;
    }
}
