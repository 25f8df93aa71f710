/*
 * Tests Main.vigilar with two layouts watching one folder: one takes any file and one only names
 * matching "invoice". PDFs moved into the folder are cut by the layout that takes them, written
 * under that layout's output folder and renamed to .dat, while a .txt file is left where it is.
 */
package zaldetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;

import zaldetra.model.PdfCut;
import zaldetra.model.PdfTemplate;
import zaldetra.services.WatchFiles;
import zaldetra.utils.pdf.PdfUtil;

/** Files dropped in a watched folder are cut by the layout that takes them. */
public class WatchTest {

    /**
     * A null lookFileName turns the name filter off. Each layout has one cut, the top half of a
     * letter page.
     */
    private static PdfTemplate layout(File folder, String lookFileName) throws Exception {
        PdfTemplate layout = new PdfTemplate(lookFileName);
        layout.path = folder.getPath();
        layout.isLookFileName = lookFileName != null;
        layout.lookFileName = lookFileName;
        layout.cuts.add(new PdfCut(0, 0, 612, 396));
        layout.abrirAlCerrar = false;
        layout.rutaSalida = Fixtures.tempDir().getPath();
        return layout;
    }

    private static void drop(File file, File folder) throws Exception {
        // The file is built elsewhere and moved in, so the watcher sees a finished file rather
        // than one still being written.
        Files.move(file.toPath(), new File(folder, file.getName()).toPath());
    }

    private static void waitFor(File file) throws Exception {
        // Polls every 200 ms, up to 100 times (about 20 seconds), before the assertion fails.
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(200);
        }
        assertTrue(file + " is there", file.exists());
    }

    @Test
    public void aNewFileIsCutByTheFirstLayoutThatTakesItAndThenRenamed() throws Exception {
        File folder = Fixtures.tempDir();
        File source = Fixtures.tempDir();
        // Although any is listed first, Invoice-7.pdf is expected in the output of invoices,
        // matched regardless of case, and other.pdf in the output of any.
        PdfTemplate any = layout(folder, null);
        PdfTemplate invoices = layout(folder, "invoice");
        try (WatchFiles<PdfTemplate> watch = Main.vigilar(Arrays.asList(any, invoices))) {
            drop(Fixtures.pdf(new File(source, "Invoice-7.pdf"), "INVOICE"), folder);
            drop(Fixtures.pdf(new File(source, "other.pdf"), "OTHER"), folder);
            // This is a PDF with a .txt name. The test only expects it to stay in the folder
            // unrenamed.
            drop(Fixtures.pdf(new File(source, "notes.txt"), "NOTES"), folder);
            waitFor(new File(folder, "Invoice-7.dat"));
            waitFor(new File(folder, "other.dat"));
        }
        try (PDDocument out = PDDocument.load(Fixtures.cutOutput(new File(invoices.rutaSalida)))) {
            assertEquals(1, out.getNumberOfPages());
            String text = Fixtures.text(out, 1);
            // The trial mark is expected because no trial or licence is active during the tests.
            assertTrue(text.contains("INVOICE") && text.contains(PdfUtil.MARCA_PRUEBA));
        }
        try (PDDocument out = PDDocument.load(Fixtures.cutOutput(new File(any.rutaSalida)))) {
            assertTrue(Fixtures.text(out, 1).contains("OTHER"));
        }
        assertTrue(new File(folder, "notes.txt").exists());
    }
}
