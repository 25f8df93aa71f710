/*
 * Defines the box shared by cuts and images: position and size through abstract accessors, a hit
 * test, a quarter-turn size swap, and the paint styles the subclasses use. Page views test clicks
 * with contains after dividing the pixel by the scale, and call paintComponent with that scale so
 * each subclass draws its box at x*scale.
 */
package zaldetra.components;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * A box placed on a page: a cut or an image. Its units are PDF points from the page's top-left
 * corner; paintComponent multiplies them by the view's scale.
 */
public abstract class PDNodeView {

    /**
     * Fill and border opacities: PdfCut fills at 0.2, or 0.3 when focused, and draws borders at
     * 0.9.
     */
    public static final AlphaComposite COMPOSITE_OVER_02 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f);
    public static final AlphaComposite COMPOSITE_OVER_03 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);
    public static final AlphaComposite COMPOSITE_OVER_06 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f);
    public static final AlphaComposite COMPOSITE_OVER_09 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.9f);
    public static final Stroke STROKE_1 = new BasicStroke(1);
    public static final Stroke STROKE_2 = new BasicStroke(2);
    public static final Color COLOR_1 = new Color(0x1E90FF);
    public static final Color COLOR_FOCUS = new Color(0xFF8C00);
    public static final Color B_COLOR_1 = new Color(0x0050A0);
    public static final Color B_COLOR_FOCUS = new Color(0xD03000);

    public abstract int getX();

    public abstract void setX(int x);

    public abstract int getY();

    public abstract void setY(int y);

    public abstract int getWidth();

    public abstract void setWidth(int width);

    public abstract int getHeight();

    public abstract void setHeight(int height);

    /**
     * The left and top edges are inside, the right and bottom are not; a box at x=10 with width 5
     * holds 10 to 14.
     */
    public boolean contains(int x, int y) {
        return x >= getX() && y >= getY() && x < getX() + getWidth() && y < getY() + getHeight();
    }

    /**
     * Subclasses paint themselves and call this last; it leaves the graphics opaque again.
     */
    public void paintComponent(Graphics2D g2, int scale, boolean isFocus) {
        // Without this reset, the last node's alpha and stroke would carry into whatever is
        // painted next.
        g2.setComposite(AlphaComposite.SrcOver);
        g2.setStroke(STROKE_1);
    }

    /**
     * A quarter turn (90, 270...) turns the box: its width and height swap.
     */
    public void rotate(int angle) {
        // Any angle that is not a multiple of 180 swaps the sides: 90, 270 and -90 swap, while 0,
        // 180 and 360 don't.
        if (angle % 180 != 0) {
            int width = getWidth();
            setWidth(getHeight());
            setHeight(width);
        }
    }

    @Override
    public String toString() {
        return "x=" + getX() + ", y=" + getY() + ", width=" + getWidth() + ", height=" + getHeight();
    }
}
