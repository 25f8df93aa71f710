/*
 * Represents an image placed on a page view, with its position, size, encoded bytes and display
 * settings serialized through Jackson, and a decoded BufferedImage kept in a cache field.
 * bufferedImage decodes the bytes, or makes a blank ARGB image, then applies opacity, then the two
 * filters in the order set by isReverseOrder, then rotation, and stores the result. Each setter
 * for data, angle, filters, order or opacity clears that cache, so the next paint rebuilds the
 * image. paintComponent draws the cached image scaled to the node's box, then a border, and a
 * highlight fill when focused.
 */
package zaldetra.model;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.type.TypeReference;

import zaldetra.components.PDNodeView;
import zaldetra.utils.Jsons;
import zaldetra.utils.img.DitherFilter;
import zaldetra.utils.img.ImageUtils;

public class PdfImg extends PDNodeView {

    @JsonProperty("x")
    private int x;
    @JsonProperty("y")
    private int y;
    @JsonProperty("width")
    private int width;
    @JsonProperty("height")
    private int height;
    // Imagen en datos
    @JsonProperty("data")
    private byte[] data;
    @JsonProperty("angle")
    private int angle;
    @JsonProperty("filterImg")
    private int filterImg = -1;
    @JsonProperty("filterColor")
    private int filterColor = -1;
    @JsonProperty("opacity")
    private float opacity = -1; // de 0 a 1; fuera de ese rango no se aplica
    @JsonProperty("isReverseOrder")
    private boolean isReverseOrder;
    @JsonProperty("behind")
    public boolean behind = false;
    // cache
    @JsonIgnore
    private BufferedImage cacheImg;

    /**
     * Because the cache is still empty here, the given image goes through bufferedImage with the
     * default settings (opacity -1, filters -1, angle 0), so it is stored unchanged; a null image
     * makes it decode from data instead.
     */
    public PdfImg(int x, int y, int width, int height, byte[] data, BufferedImage cacheImg) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.data = data;
        this.cacheImg = bufferedImage(cacheImg);
    }

    public PdfImg(int x, int y, int width, int height, byte[] data) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.data = data;
    }

    /**
     * Takes the size from the decoded image. If decoding fails, including when ImageIO returns
     * null and getWidth throws, it falls back to 200x200 and leaves the cache empty.
     */
    public PdfImg(byte[] data) {
        this.data = data;
        try (
                ByteArrayInputStream is = new ByteArrayInputStream(data)) {
            BufferedImage img = ImageIO.read(is);
            this.width = img.getWidth();
            this.height = img.getHeight();
            this.cacheImg = bufferedImage(img); // para que se cree
        } catch (Exception ex) {
            this.width = 200;
            this.height = 200;
        }
    }

    public PdfImg() {
    }

    /**
     * Copies the byte array so the clone does not share bytes with this object; the cache is not
     * carried over, so the clone decodes on first use.
     */
    @Override
    public PdfImg clone() {
        byte[] data = new byte[this.data.length];
        System.arraycopy(this.data, 0, data, 0, this.data.length);
        PdfImg obj = new PdfImg(x, y, width, height, data);
        obj.angle = this.angle;
        obj.filterImg = this.filterImg;
        obj.filterColor = this.filterColor;
        obj.isReverseOrder = this.isReverseOrder;
        obj.opacity = this.opacity;
        obj.behind = this.behind;
        return obj;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
        invalidCache();
    }

    @Override
    public int getX() {
        return x;
    }

    /**
     * The position and size setters do not clear the cache, because paintComponent scales the
     * cached image to x, y, width and height at draw time.
     */
    @Override
    public void setX(int x) {
        this.x = x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public void setY(int y) {
        this.y = y;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
        invalidCache();
    }

    public int getFilterImg() {
        return filterImg;
    }

    public void setFilterImg(int filterImg) {
        this.filterImg = filterImg;
        invalidCache();
    }

    public int getFilterColor() {
        return filterColor;
    }

    public void setFilterColor(int filterColor) {
        this.filterColor = filterColor;
        invalidCache();
    }

    public boolean isIsReverseOrder() {
        return isReverseOrder;
    }

    public void setIsReverseOrder(boolean isReverseOrder) {
        this.isReverseOrder = isReverseOrder;
        invalidCache();
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
        invalidCache();
    }

    @Override
    public String toString() {
        return '{' + super.toString() + ", angle=" + angle + ", filterColor=" + filterColor + ", opacity=" + opacity + ", filterImg=" + filterImg + ", isReverseOrder=" + isReverseOrder + '}';
    }

    /**
     * Zero width or height gives a 1x1 transparent image. Readable data gives the decoded image at
     * its own size. Unreadable data, or no data at all, gives a blank ARGB image of width by
     * height.
     */
    private BufferedImage createBufferedImage() {
        if (this.width == 0 || this.height == 0) {
            return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        }
        if (data != null && data.length != 0) {
            try (ByteArrayInputStream is = new ByteArrayInputStream(data)) {
                BufferedImage img = ImageIO.read(is);
                // ImageIO answers null for a format it has no reader for.
                if (img == null) throw new IOException("Unsupported image format");
                return img;
            } catch (Exception ex) {
                return new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
            }
        } else {
            return new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB);
        }
    }

    /**
     * Only DITHER is handled; every other value, including NONE, returns the input image.
     */
    private BufferedImage filterImg(BufferedImage img) {
        switch (this.filterImg) {
            case FilterImg.DITHER:
                return DitherFilter.apply(img);
        }
        return img;
    }

    /**
     * Only BLACK_AND_WHITE and SCALE_GRAY change the image; other values return it as is.
     */
    private BufferedImage filterColor(BufferedImage img) {
        switch (this.filterColor) {
            case FilterColor.BLACK_AND_WHITE:
                return ImageUtils.blackAndWhite(img);
            case FilterColor.SCALE_GRAY:
                return ImageUtils.grayscale(img);
        }
        return img;
    }

    /**
     * Devuelve la imagen en cache o la genera aplicando opacidad, filtros y
     * rotacion.
     */
    synchronized public BufferedImage bufferedImage(BufferedImage img) {
        // The img argument is used only when the cache is empty, and null makes it decode from
        // data. This method and invalidCache both lock the instance, so a cache clear cannot run
        // in the middle of a build.
        if (cacheImg != null) {
            return cacheImg;
        }
        if (img == null) {
            img = createBufferedImage();
        }

        // Values outside [0,1], such as the default -1 or 1.5, skip the opacity step.
        if (this.opacity >= 0 && this.opacity <= 1) {
            img = ImageUtils.opacity(img, opacity);
        }
        // When reversed, dither runs first and the colour filter second; otherwise the colour
        // filter runs first.
        if (this.isReverseOrder) {
            img = filterColor(filterImg(img));
        } else {
            img = filterImg(filterColor(img));
        }
        // Rotation comes last, so the filters act on the unrotated pixels. The angle is not
        // normalized, so two rotate(90) calls give 180.
        if (this.angle != 0) {
            img = ImageUtils.rotate(img, angle);
        }
        // The result stays cached until a setter calls invalidCache.
        cacheImg = img;
        return cacheImg;
    }

    public BufferedImage bufferedImage() {
        return bufferedImage(null);
    }

    synchronized public void invalidCache() {
        cacheImg = null;
    }

    @Override
    public void paintComponent(Graphics2D g2, int scale, boolean isFocus) {
        // Focus takes precedence over behind when choosing the composite for the image, and a
        // behind image uses a different composite from a normal one.
        g2.setComposite(isFocus ? COMPOSITE_OVER_06 : (behind ? COMPOSITE_OVER_03 : COMPOSITE_OVER_09));
        BufferedImage bi = bufferedImage();
        // Draws the cached bitmap into the node's own box, so the decoded or rotated image size
        // does not change its footprint; for example, x=10 at scale 2 draws at 20.
        g2.drawImage(
                bi,
                getX() * scale, getY() * scale,
                getWidth() * scale, getHeight() * scale,
                null
        );
        g2.setStroke(isFocus ? STROKE_2 : STROKE_1);
        g2.setComposite(isFocus ? COMPOSITE_OVER_06 : (behind ? COMPOSITE_OVER_02 : COMPOSITE_OVER_06));
        g2.setPaint(isFocus ? B_COLOR_FOCUS : B_COLOR_1);
        g2.drawRect(
                getX() * scale, getY() * scale,
                getWidth() * scale, getHeight() * scale
        );
        if (isFocus) {
            g2.setComposite(COMPOSITE_OVER_03);
            g2.setPaint(isFocus ? COLOR_FOCUS : COLOR_1);
            g2.fillRect(
                    getX() * scale, getY() * scale,
                    getWidth() * scale, getHeight() * scale
            );
        }
        // The superclass paints after the image, border and fill, so its drawing ends up on top.
        super.paintComponent(g2, scale, isFocus);
    }

    @Override
    public void rotate(int angle) {
        // Goes through setAngle so the cache is cleared and rebuilt with the new total angle, then
        // passes the same delta to the superclass.
        setAngle(this.angle + angle);
        super.rotate(angle);
    }

    /**
     * Gives Jackson the generic List<PdfImg> type through a TypeReference; PdfTemplate uses it for
     * its images field.
     */
    public static class DeserializerList extends Jsons.Deserializer<List<PdfImg>> {

        TypeReference<List<PdfImg>> type = new TypeReference<List<PdfImg>>() {
        };

        @Override
        public TypeReference<List<PdfImg>> type() {
            return type;
        }

    }

    public interface FilterImg {

        int NONE = -1;
        int DITHER = 0;
    }

    public interface FilterColor {

        int NONE = -1;
        int BLACK_AND_WHITE = 0;
        int SCALE_GRAY = 1;
    }

}
