/*
 * Static PDFBox helpers that change a loaded PDDocument in place before the caller saves it: they
 * drop its encryption, empty its information dictionary, remove a range of pages and stamp the
 * trial mark on one page. None of them saves the document.
 */
package zaldetra.utils.pdf;

import java.awt.Color;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import zaldetra.config.Conf;

public final class PdfUtil {

    public static final String MARCA_PRUEBA = Conf.APP_NAME + " - Trial version";

    private PdfUtil() {}

    /**
     * A document opened with its empty user password is saved without its encryption.
     */
    public static void desencriptar(PDDocument doc) {
        if (doc.isEncrypted()) {
            // This only flags the document. The encryption is dropped when the document is next
            // saved, so the flag must be set before saving.
            doc.setAllSecurityToBeRemoved(true);
        }
    }

    public static void clearProperties(PDDocument doc) {
        // A fresh, empty information dictionary replaces the old one, so every property such as
        // title, author or producer is gone.
        doc.setDocumentInformation(new PDDocumentInformation());
    }

    /**
     * Removes the pages from..to, both included (0-based).
     */
    public static void removePages(PDDocument doc, int from, int to) {
        // Going backwards keeps the lower indices in place; going forwards would shift the later
        // pages down and skip some. For example, removing 1 to 2 removes index 2 and then index 1.
        for (int i = to; i >= from; i--) {
            doc.removePage(i);
        }
    }

    /**
     * Writes the trial mark across the middle of the page.
     */
    public static void versionPrueba(PDDocument doc, PDPage page) throws IOException {
        PDRectangle box = page.getCropBox();
        PDFont font = PDType1Font.HELVETICA_BOLD;
        // Type 1 widths are in thousandths of the font size, so this is the size at which the mark
        // spans 90% of the crop box width, capped at 24 points.
        float size = Math.min(24, box.getWidth() * 0.9f * 1000 / font.getStringWidth(MARCA_PRUEBA));
        // Appending with reset context wraps the page's own content, so its transforms cannot move
        // or scale the mark.
        try (PDPageContentStream cs = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, true, true)) {
            cs.setNonStrokingColor(Color.RED);
            cs.beginText();
            cs.setFont(font, size);
            // The x offset centres the mark's width at this size inside the crop box, and the
            // baseline sits at half its height.
            cs.newLineAtOffset(box.getLowerLeftX() + (box.getWidth() - font.getStringWidth(MARCA_PRUEBA) * size / 1000) / 2,
                    box.getLowerLeftY() + box.getHeight() / 2);
            cs.showText(MARCA_PRUEBA);
            cs.endText();
        }
    }
}
