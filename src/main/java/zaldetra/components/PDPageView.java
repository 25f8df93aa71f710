/*
 * Shows one rendered page of the layout's PDF and paints the layout's cuts and images over it,
 * keeping the last one clicked as the focus. The class also edits the PDF: paintPage draws the
 * layout's images into the page's content, and cutPages makes one new page per cut that shares the
 * page's content but shows only the cut's rectangle. Node coordinates are points from the top-left
 * of the crop box, while PDF space starts at the lower left, so both methods flip y against the
 * box's upper edge.
 */
package zaldetra.components;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;

import zaldetra.model.PdfCut;
import zaldetra.model.PdfImg;
import zaldetra.model.PdfTemplate;

/**
 * One page of the open PDF, rendered at the panel's scale, with the layout's cuts and images drawn
 * over it. A click on a cut or image draws it focused.
 */
public class PDPageView extends JComponent {

    public final int index;
    private final PdfTemplate model;
    private final BufferedImage image;
    /**
     * Pixels per point: the rendered image was made at this scale, clicks are divided by it and
     * nodes are multiplied by it.
     */
    private final int scale;
    private PDNodeView focus;

    public PDPageView(PdfTemplate model, int index, BufferedImage image, int scale) {
        this.model = model;
        this.index = index;
        this.image = image;
        this.scale = scale;
        setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // A click that misses every node leaves no focus.
                focus = null;
                // Every node is tested and the last match wins, so where boxes overlap, the image
                // (added and painted after the cuts) wins over the cut.
                for (PDNodeView node : nodes()) {
                    // Integer division turns pixels into points; with scale 2, pixel 21 becomes
                    // point 10.
                    if (node.contains(e.getX() / scale, e.getY() / scale)) {
                        focus = node;
                    }
                }
                repaint();
            }
        });
    }

    /**
     * The cuts, then the images, in the order they are painted.
     */
    private List<PDNodeView> nodes() {
        List<PDNodeView> nodes = new ArrayList<>(model.cuts);
        nodes.addAll(model.images);
        return nodes;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Paints on a copy, so the nodes' composite and stroke changes don't leak into Swing's own
        // graphics.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.drawImage(image, 0, 0, null);
        for (PDNodeView node : nodes()) {
            node.paintComponent(g2, scale, node == focus);
        }
        g2.dispose();
    }

    /**
     * Paints the layout's images onto the page at their place and size: a behind image under the
     * page's content, the others over it.
     */
    public void paintPage(PDDocument doc, PDPage page) throws IOException {
        PDRectangle box = page.getCropBox();
        for (PdfImg img : model.images) {
            // PREPEND puts the image before the page's existing content, so the content draws over
            // it; APPEND draws it on top.
            PDPageContentStream.AppendMode mode = img.behind ? PDPageContentStream.AppendMode.PREPEND : PDPageContentStream.AppendMode.APPEND;
            // The last argument is true only when appending, so the existing content is wrapped
            // and the transforms it leaves don't move the image; a prepended stream comes first
            // and needs no such wrap.
            try (PDPageContentStream cs = new PDPageContentStream(doc, page, mode, true, !img.behind)) {
                // An image at y=20 with height 30, on a crop box whose top is 792, gets its lower
                // edge at 792 - 20 - 30 = 742.
                cs.drawImage(LosslessFactory.createFromImage(doc, img.bufferedImage()),
                        box.getLowerLeftX() + img.getX(), box.getUpperRightY() - img.getY() - img.getHeight(),
                        img.getWidth(), img.getHeight());
            }
        }
    }

    /**
     * One new page per cut, each showing just the cut's rectangle of the page.
     */
    public List<PDPage> cutPages(PDPage page, List<PdfCut> cuts) {
        PDRectangle box = page.getCropBox();
        List<PDPage> pages = new ArrayList<>();
        for (PdfCut cut : cuts) {
            // Each cut gets its own shallow copy of the page dictionary, so the boxes set below
            // stay separate while the content streams are shared.
            COSDictionary dict = new COSDictionary(page.getCOSObject());
            COSBase contents = dict.getDictionaryObject(COSName.CONTENTS);
            if (contents instanceof COSArray) {
                // its own array, so what is later added to one cut's content stays off the others
                COSArray copy = new COSArray();
                copy.addAll((COSArray) contents);
                dict.setItem(COSName.CONTENTS, copy);
            }
            PDPage cutPage = new PDPage(dict);
            // The cut page uses the original's resources, the same ones its shared content refers
            // to.
            cutPage.setResources(page.getResources());
            // A cut at x=50, y=100, 200 by 150, on a box from (0,0) to (612,792), gives a
            // rectangle starting at (50, 542), 200 wide and 150 high.
            PDRectangle rect = new PDRectangle(box.getLowerLeftX() + cut.getX(),
                    box.getUpperRightY() - cut.getY() - cut.getHeight(), cut.getWidth(), cut.getHeight());
            // Both the media box and the crop box are set to the cut, so only that area is shown;
            // the content outside it still stays in the stream.
            cutPage.setMediaBox(rect);
            cutPage.setCropBox(rect);
            pages.add(cutPage);
        }
        return pages;
    }
}
