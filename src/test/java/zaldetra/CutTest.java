/*
 * Tests cutting a two-page letter PDF with a layout of two half-page cuts. Each test opens it
 * through Main.abrir, cuts and saves with PdfDoc, then loads the single file written under the
 * layout's output folder. The assertions cover the page count from copies and skipped blank
 * labels, the page range, the crop boxes, the trial mark and the dropping of empty-password
 * encryption.
 */
package zaldetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;

import zaldetra.components.PDPanelView;
import zaldetra.model.PdfCut;
import zaldetra.model.PdfTemplate;
import zaldetra.utils.pdf.PdfDoc;
import zaldetra.utils.pdf.PdfUtil;

/** A PDF opened with a layout and cut after it. */
public class CutTest {

    /**
     * Cut y is measured from the page top. The cut (0, 0, 612, 396) is the top half of a 792-point
     * letter page, and the tests expect it as a crop box with lower-left y 396. The second cut is
     * the empty bottom half.
     */
    private static PdfTemplate layout() throws Exception {
        PdfTemplate layout = new PdfTemplate("two labels");
        layout.cuts.add(new PdfCut(0, 0, 612, 396));
        layout.cuts.add(new PdfCut(0, 396, 612, 396)); // over the blank half
        // With two copies, each kept label is written twice.
        layout.copias = 2;
        layout.abrirAlCerrar = false;
        // A new temporary folder for each layout, so that cutOutput finds exactly one saved file.
        layout.rutaSalida = Fixtures.tempDir().getPath();
        return layout;
    }

    /**
     * Runs the program's steps in order: open into a panel, cut the panel's pages, save, then
     * close the source. It returns the saved output loaded, and the caller must close it.
     */
    private static PDDocument cut(PdfTemplate layout, File pdf, boolean prueba) throws Exception {
        PDPanelView panel = new PDPanelView();
        Main.abrir(layout, pdf, panel);
        // The panel holds every page of the sheet, even when the layout's page range is narrower,
        // as the page-range test shows.
        assertEquals(2, panel.pages.size());
        try (PdfDoc doc = new PdfDoc(layout)) {
            doc.validVersionPrueba = prueba;
            doc.cutPages(panel.pages);
            doc.save();
        }
        layout.cerrarPdf();
        return PDDocument.load(Fixtures.cutOutput(new File(layout.rutaSalida)));
    }

    @Test
    public void cutsEachPageIntoItsNonBlankLabelsWithCopiesAndTrialMark() throws Exception {
        File pdf = Fixtures.pdf(new File(Fixtures.tempDir(), "sheet.pdf"), "FIRST SHEET", "SECOND SHEET");
        try (PDDocument out = cut(layout(), pdf, true)) {
            // 2 sheets × 1 non-blank cut × 2 copies = 4 pages.
            assertEquals(4, out.getNumberOfPages());
            for (int i = 1; i <= 4; i++) {
                PDRectangle box = out.getPage(i - 1).getCropBox();
                assertEquals(396, box.getLowerLeftY(), 0.01);
                assertEquals(396, box.getHeight(), 0.01);
                assertEquals(612, box.getWidth(), 0.01);
                String text = Fixtures.text(out, i);
                // Copies sit next to each other: pages 1–2 come from the first sheet and pages 3–4
                // from the second.
                assertTrue(text, text.contains(i <= 2 ? "FIRST SHEET" : "SECOND SHEET"));
                assertTrue(text, text.contains(PdfUtil.MARCA_PRUEBA));
            }
        }
        try (PDDocument out = cut(layout(), pdf, false)) {
            assertFalse(Fixtures.text(out, 1).contains(PdfUtil.MARCA_PRUEBA));
        }
    }

    @Test
    public void blankLabelsStayWhenNoImpBlancoIsOff() throws Exception {
        PdfTemplate layout = layout();
        layout.noImpBlanco = false;
        File pdf = Fixtures.pdf(new File(Fixtures.tempDir(), "sheet.pdf"), "FIRST SHEET", "SECOND SHEET");
        try (PDDocument out = cut(layout, pdf, false)) {
            // With blank labels kept: 2 sheets × 2 cuts × 2 copies = 8 pages.
            assertEquals(8, out.getNumberOfPages());
        }
    }

    @Test
    public void onlyThePagesFromPaguinaInicioToPaguinaFinAreCut() throws Exception {
        PdfTemplate layout = layout();
        layout.paguinaInicio = 2;
        layout.paguinaFin = 2;
        File pdf = Fixtures.pdf(new File(Fixtures.tempDir(), "sheet.pdf"), "FIRST SHEET", "SECOND SHEET");
        try (PDDocument out = cut(layout, pdf, false)) {
            // Page numbers are 1-based, so only the second sheet is cut: 1 × 1 non-blank cut × 2
            // copies = 2 pages.
            assertEquals(2, out.getNumberOfPages());
            assertTrue(Fixtures.text(out, 1).contains("SECOND SHEET"));
        }
    }

    @Test
    public void aPdfEncryptedWithAnEmptyUserPasswordIsCut() throws Exception {
        File pdf = Fixtures.pdf(new File(Fixtures.tempDir(), "sheet.pdf"), "FIRST SHEET", "SECOND SHEET");
        try (PDDocument doc = PDDocument.load(pdf)) {
            // An owner password with an empty user password lets the file load without a password,
            // and the cut output is expected to come out unencrypted.
            doc.protect(new StandardProtectionPolicy("owner", "", new AccessPermission()));
            doc.save(pdf);
        }
        try (PDDocument out = cut(layout(), pdf, false)) {
            assertFalse(out.isEncrypted());
            assertEquals(4, out.getNumberOfPages());
        }
    }
}
