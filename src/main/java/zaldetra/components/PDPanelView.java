/*
 * Holds the page views of one open PDF, stacked vertically. createPages rebuilds them from the
 * layout's pdfDocCache at the current scale, and the cut code reads them back through pages.
 */
package zaldetra.components;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import org.apache.pdfbox.rendering.PDFRenderer;

import zaldetra.model.PdfTemplate;

/**
 * The pages of the layout's open PDF, one under another.
 */
public class PDPanelView extends JPanel {

    /**
     * Pixels per PDF point.
     */
    public int scale = 1;
    public final List<PDPageView> pages = new ArrayList<>();

    public PDPanelView() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }

    /**
     * Clears the old views first, so a second call replaces the pages instead of adding to them;
     * pdfDocCache must already hold the document.
     */
    public void createPages(PdfTemplate model) throws IOException {
        removeAll();
        pages.clear();
        PDFRenderer render = new PDFRenderer(model.pdfDocCache);
        for (int i = 0; i < model.pdfDocCache.getNumberOfPages(); i++) {
            PDPageView view = new PDPageView(model, i, render.renderImage(i, scale), scale);
            pages.add(view);
            add(view);
        }
        revalidate();
        repaint();
    }
}
