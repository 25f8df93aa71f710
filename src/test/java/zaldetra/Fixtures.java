/*
 * Helpers the tests share: start the local HTTP servers once per JVM, make fresh folders under
 * target, write and read small PDFs, and find the one cut file under an output folder.
 */
package zaldetra;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;

import hosts.StubHosts;

/** What the tests share: the stand-in hosts, and PDF files to cut and read. */
final class Fixtures {

    /**
     * Null until hosts() first runs. Being static, one server serves every test class in the JVM.
     */
    private static InetSocketAddress hosts;

    private Fixtures() {}

    /** Starts the stand-ins once and points the JVM's HTTP proxy at them. */
    static synchronized void hosts() throws Exception {
        if (hosts == null) {
            // Port 0 lets the system pick a free port, and the proxy properties then carry the
            // port actually bound. HttpURLConnection sends plain http requests through them.
            hosts = StubHosts.start(0).getAddress();
            System.setProperty("http.proxyHost", hosts.getHostString());
            System.setProperty("http.proxyPort", String.valueOf(hosts.getPort()));
        }
    }

    static File tempDir() throws Exception {
        // Each call makes a new, uniquely named folder under target in the working directory.
        // Nothing here deletes it.
        return Files.createTempDirectory(new File("target").toPath(), "test").toFile();
    }

    /** Letter pages, each with its text in the top half and nothing in the bottom half. */
    static File pdf(File file, String... pageTexts) throws Exception {
        try (PDDocument doc = new PDDocument()) {
            for (String text : pageTexts) {
                PDPage page = new PDPage(PDRectangle.LETTER);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    // The rectangle spans y 500 to 750 and the text baseline is at 450, all above
                    // y 396, the midline of a 792-point page, so the bottom half stays empty.
                    cs.addRect(50, 500, 500, 250);
                    cs.fill();
                    cs.beginText();
                    cs.setFont(PDType1Font.HELVETICA, 24);
                    cs.newLineAtOffset(60, 450);
                    cs.showText(text);
                    cs.endText();
                }
            }
            doc.save(file);
        }
        return file;
    }

    static String text(PDDocument doc, int page) throws Exception {
        PDFTextStripper stripper = new PDFTextStripper();
        // The page number is 1-based, as PDFTextStripper counts pages.
        stripper.setStartPage(page);
        stripper.setEndPage(page);
        return stripper.getText(doc);
    }

    /** The one PDF saved under dir/cuts. */
    static File cutOutput(File dir) {
        // This takes the first entry of cuts and the first file inside that entry. listFiles order
        // is not defined, so it relies on there being exactly one of each; a missing folder makes
        // listFiles return null and this throws.
        File[] months = new File(dir, "cuts").listFiles();
        return months[0].listFiles()[0];
    }
}
