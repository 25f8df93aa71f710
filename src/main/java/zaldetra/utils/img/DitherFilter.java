/*
 * Converts an image to pure black and white while keeping each pixel's alpha. It passes each
 * pixel's rounding error on to neighbours not yet visited, so darker areas get more black pixels.
 */
package zaldetra.utils.img;

import java.awt.image.BufferedImage;

/**
 * Floyd-Steinberg dithering to black and white: grey areas become a mix of black and white pixels.
 */
public final class DitherFilter {

    private DitherFilter() {}

    public static BufferedImage apply(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        // Luminance is kept as floats, so the spread errors add up without rounding.
        float[] lum = new float[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                lum[y * w + x] = ImageUtils.luminance(img.getRGB(x, y));
            }
        }
        BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float old = lum[y * w + x];
                int bw = old >= 128 ? 255 : 0;
                float err = old - bw;
                // Sixteenths of 7, 3, 5 and 1 go right, below-left, below and below-right. For
                // example, luminance 100 becomes 0 and gives 43.75 to the pixel on the right.
                spread(lum, w, h, x + 1, y, err * 7 / 16);
                spread(lum, w, h, x - 1, y + 1, err * 3 / 16);
                spread(lum, w, h, x, y + 1, err * 5 / 16);
                spread(lum, w, h, x + 1, y + 1, err / 16);
                result.setRGB(x, y, (img.getRGB(x, y) & 0xFF000000) | bw * 0x010101);
            }
        }
        return result;
    }

    private static void spread(float[] lum, int w, int h, int x, int y, float err) {
        // Neighbours past the left, right or bottom edge are skipped, so that share of the error
        // is lost.
        if (x >= 0 && x < w && y < h) {
            lum[y * w + x] += err;
        }
    }
}
