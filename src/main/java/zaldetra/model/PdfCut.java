/*
 * Holds a cut rectangle in points, stored in the layout's JSON as x, y, width and height. It draws
 * itself as a translucent filled box with a stronger border, in other colours and with a thicker
 * line when focused. DeserializerList reads a JSON array of cuts into a typed list.
 */
package zaldetra.model;

import java.awt.Graphics2D;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.type.TypeReference;

import zaldetra.components.PDNodeView;
import zaldetra.utils.Jsons;

/**
 * A rectangle of the page that becomes one output page.
 */
public class PdfCut extends PDNodeView {

    @JsonProperty("x")
    private int x;
    @JsonProperty("y")
    private int y;
    @JsonProperty("width")
    private int width;
    @JsonProperty("height")
    private int height;

    /**
     * No-argument constructor for Jackson, which then fills the annotated fields.
     */
    public PdfCut() {
    }

    public PdfCut(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getX() {
        return x;
    }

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

    @Override
    public void paintComponent(Graphics2D g2, int scale, boolean isFocus) {
        g2.setComposite(isFocus ? COMPOSITE_OVER_03 : COMPOSITE_OVER_02);
        g2.setPaint(isFocus ? COLOR_FOCUS : COLOR_1);
        // With scale 2, a cut at 10,20 that is 100 by 50 fills pixels from 20,40 over 200 by 100.
        g2.fillRect(x * scale, y * scale, width * scale, height * scale);
        g2.setComposite(COMPOSITE_OVER_09);
        g2.setStroke(isFocus ? STROKE_2 : STROKE_1);
        g2.setPaint(isFocus ? B_COLOR_FOCUS : B_COLOR_1);
        g2.drawRect(x * scale, y * scale, width * scale, height * scale);
        super.paintComponent(g2, scale, isFocus);
    }

    public static class DeserializerList extends Jsons.Deserializer<List<PdfCut>> {

        /**
         * An anonymous subclass keeps List<PdfCut> at run time, which a plain class literal can't
         * do.
         */
        TypeReference<List<PdfCut>> type = new TypeReference<List<PdfCut>>() {
        };

        @Override
        public TypeReference<List<PdfCut>> type() {
            return type;
        }
    }
}
