/*
 * Tests Main.toPdf on a ZPL file and on a zip of it, against the local Labelary server, whose
 * recorded request bodies show how labels were batched and rewritten. It also checks how
 * Archivo.unzip renames an entry whose file already exists, and how ZplViewer refuses sizes and
 * counts out of range.
 */
package zaldetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Before;
import org.junit.Test;

import hosts.StubHosts;
import zaldetra.model.PdfTemplate;
import zaldetra.model.ZplReplacement;
import zaldetra.utils.Archivo;
import zaldetra.utils.ZplViewer;

/** ZPL labels turned into one PDF through the Labelary API's stand-in. */
public class ZplTest {

    private static String labels(int count) {
        StringBuilder zpl = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            // Each label is ^XA…^XZ on its own line, with one field text "Item i".
            zpl.append("^XA^FO50,50^FDItem ").append(i).append("^FS^XZ\n");
        }
        return zpl.toString();
    }

    @Before
    public void hosts() throws Exception {
        Fixtures.hosts();
        // ZPL_RECEIVED is static and shared, so it is cleared to make counts belong to this test
        // alone.
        StubHosts.ZPL_RECEIVED.clear();
    }

    @Test
    public void zplAndZippedZplBecomeOnePdfOfAllTheLabels() throws Exception {
        PdfTemplate layout = new PdfTemplate("zpl");
        layout.zpl.prefix = "~SD20\n";
        layout.zpl.suffix = "~JB\n";
        // Replaces "Item" with "Box" in the ZPL that is sent.
        layout.zpl.rules.add(new ZplReplacement("Item", "Box"));
        File zpl = new File(Fixtures.tempDir(), "labels.txt");
        Files.write(zpl.toPath(), labels(120).getBytes());

        try (PDDocument pdf = PDDocument.load(Main.toPdf(layout, zpl))) {
            assertEquals(120, pdf.getNumberOfPages());
            // The last page reads "Box 120", so the replacement reached the server and page order
            // follows label order.
            assertEquals("Box 120", Fixtures.text(pdf, 120).trim());
        }
        // 120 labels sent at most 50 per request: 50 + 50 + 20 makes three requests.
        assertEquals(3, StubHosts.ZPL_RECEIVED.size());
        int[] counts = {50, 50, 20};
        for (int i = 0; i < 3; i++) {
            String sent = StubHosts.ZPL_RECEIVED.get(i);
            // Each sent label ends in "^PQ1,0,1,Y\n^XZ". With limit -1 the split keeps trailing
            // pieces, so n labels give n + 1 pieces, for example 51 for 50. The prefix and suffix
            // wrap each request, not each label.
            assertEquals(counts[i], sent.split("\\^PQ1,0,1,Y\n\\^XZ", -1).length - 1);
            assertTrue(sent.startsWith("~SD20\n") && sent.endsWith("~JB\n"));
            assertFalse(sent.contains("Item"));
        }

        File zip = new File(zpl.getParentFile(), "labels.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("labels.txt"));
            out.write(labels(120).getBytes());
        }
        // The zip yields the same 120 pages, so its entry is extracted and converted as the plain
        // file was.
        try (PDDocument pdf = PDDocument.load(Main.toPdf(layout, zip))) {
            assertEquals(120, pdf.getNumberOfPages());
        }
    }

    @Test
    public void aZipEntryWhoseNameIsTakenKeepsItsFolder() throws Exception {
        File zip = new File(Fixtures.tempDir(), "labels.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The folder entry comes first, so the file is the second item unzip returns.
            out.putNextEntry(new ZipEntry("sub/"));
            out.putNextEntry(new ZipEntry("sub/labels.txt"));
            out.write(labels(1).getBytes());
        }
        File dest = Fixtures.tempDir();
        Archivo.unzip(zip, dest);
        // The second unzip into the same folder finds sub/labels.txt taken, so the file gets " 2"
        // before its extension.
        File renamed = Archivo.unzip(zip, dest).get(1);
        assertEquals(new File(dest, "sub/labels 2.txt"), renamed);
        assertTrue(renamed.isFile());
    }

    private static void assertRefused(ZplViewer viewer, String zpl, String message) {
        try {
            viewer.get_bytes_request(zpl);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void sizesAndCountsOutOfRangeAreRefused() {
        ZplViewer viewer = new ZplViewer();
        viewer.width = 16;
        // Width 16 is refused before any request is sent, as the empty ZPL_RECEIVED shows.
        assertRefused(viewer, labels(1), "Maximum label size of 15 x 15 inches");
        assertTrue(StubHosts.ZPL_RECEIVED.isEmpty());

        viewer.width = 0;
        // Width 0 does reach the server, and its 400 comes back with the code in the message.
        assertRefused(viewer, labels(1), "Response code: 400");
        viewer.width = 4;
        // Single call with 51 labels: no batching, so the server's 413 and its text come back in
        // the message.
        assertRefused(viewer, labels(51), "Response code: 413, Maximum label count (50) exceeded");
    }
}
