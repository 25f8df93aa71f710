/*
 * Tests PdfImg's rendering. A PNG is built in memory and wrapped in a PdfImg, settings are
 * applied, and the pixels returned by bufferedImage() are checked. The tests cover opacity, the
 * colour filters, dithering and the filter order flag, rotation of both image and box, when the
 * cached image is rebuilt, and how clone copies the bytes.
 */
package zaldetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

import zaldetra.model.PdfImg;

/** The look of an image node. */
public class ImageTest {

    /** 40x20: red on the left, mid grey on the right. */
    private static PdfImg image() throws Exception {
        BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 40; x++) {
                // Columns 0–19 are opaque 0xE02010 and columns 20–39 are opaque 0x808080.
                img.setRGB(x, y, x < 20 ? 0xFFE02010 : 0xFF808080);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return new PdfImg(png.toByteArray());
    }

    private static boolean onlyBlackAndWhite(BufferedImage img) {
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                // Masking off alpha makes only the colour count.
                int rgb = img.getRGB(x, y) & 0xFFFFFF;
                if (rgb != 0 && rgb != 0xFFFFFF) {
                    return false;
                }
            }
        }
        return true;
    }

    @Test
    public void opacityAndColourFiltersChangeThePixels() throws Exception {
        PdfImg img = image();
        img.setOpacity(0.5f);
        // Half of alpha 255 is 127.5, which is expected to come out as 128.
        assertEquals(128, img.bufferedImage().getRGB(0, 0) >>> 24);

        img = image();
        img.setFilterColor(PdfImg.FilterColor.BLACK_AND_WHITE);
        assertTrue(onlyBlackAndWhite(img.bufferedImage()));

        img.setFilterColor(PdfImg.FilterColor.SCALE_GRAY);
        int rgb = img.bufferedImage().getRGB(0, 0);
        // Equal red, green and blue channels mean the pixel is grey.
        assertEquals(rgb & 0xFF, (rgb >> 8) & 0xFF);
        assertEquals(rgb & 0xFF, (rgb >> 16) & 0xFF);
    }

    /**
     * Counts white pixels along row 10 across the 20 grey columns, so the result runs from 0 to
     * 20.
     */
    private static int whiteInGrey(BufferedImage img) {
        int white = 0;
        for (int x = 20; x < 40; x++) {
            white += (img.getRGB(x, 10) & 0xFF) == 0xFF ? 1 : 0;
        }
        return white;
    }

    @Test
    public void ditherMixesBlackAndWhiteInGreyAreasAndReverseOrderRunsItFirst() throws Exception {
        PdfImg img = image();
        img.setFilterImg(PdfImg.FilterImg.DITHER);
        assertTrue(onlyBlackAndWhite(img.bufferedImage()));
        int white = whiteInGrey(img.bufferedImage());
        // Dithered mid grey should come out roughly half white, so a count between 6 and 14 is
        // accepted.
        assertTrue("white " + white, white > 5 && white < 15);

        img.setFilterColor(PdfImg.FilterColor.BLACK_AND_WHITE);
        // With both filters set, black-and-white runs first by default and turns grey 0x80 fully
        // white, so all 20 columns are white.
        assertEquals(20, whiteInGrey(img.bufferedImage()));
        img.setIsReverseOrder(true);
        // In reverse order, dithering runs first, and black-and-white then leaves its black and
        // white pattern unchanged, giving the dither-only count again.
        assertEquals(white, whiteInGrey(img.bufferedImage()));
    }

    @Test
    public void rotationAccumulatesAndTurnsTheBox() throws Exception {
        PdfImg img = image();
        // A 90-degree turn swaps the width and height of both the box and the image, so 40x20
        // becomes 20x40.
        img.rotate(90);
        assertEquals(20, img.getWidth());
        assertEquals(40, img.getHeight());
        assertEquals(20, img.bufferedImage().getWidth());
        img.rotate(90);
        // Angles add up: 90 + 90 = 180.
        assertEquals(180, img.getAngle());
        BufferedImage bi = img.bufferedImage();
        assertEquals(40, bi.getWidth());
        // At 180 degrees the red half moves to the right, so (35,10) is red and (5,10) is grey.
        assertEquals(0xFFE02010, bi.getRGB(35, 10));
        assertEquals(0xFF808080, bi.getRGB(5, 10));
    }

    @Test
    public void appearanceSettersDropTheCacheAndACloneOwnsItsBytes() throws Exception {
        PdfImg img = image();
        BufferedImage cached = img.bufferedImage();
        img.setX(5);
        // Moving the image leaves its look unchanged, so the same cached object comes back.
        assertSame(cached, img.bufferedImage());
        img.setOpacity(0.2f);
        assertNotSame(cached, img.bufferedImage());

        PdfImg clone = img.clone();
        // The clone gets its own byte array: writing to it leaves the original unchanged, while
        // both still describe themselves alike.
        assertNotSame(img.getData(), clone.getData());
        clone.getData()[0] = (byte) ~img.getData()[0];
        assertTrue(clone.getData()[0] != img.getData()[0]);
        assertEquals(img.toString(), clone.toString());
    }
}
