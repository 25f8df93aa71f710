/*
 * Tests how layouts and trial records persist as JSON. A layout round-trips through
 * PdfTemplate.write and read with identical text. A new start copies the bundled layouts file into
 * user data only when the user has none. Prueba.dao replaces a record that is already stored
 * instead of adding a second one.
 */
package zaldetra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

import zaldetra.model.PdfCut;
import zaldetra.model.PdfImg;
import zaldetra.model.PdfTemplate;
import zaldetra.model.ZplReplacement;
import zaldetra.store.Prueba;
import zaldetra.utils.Archivo;
import zaldetra.utils.Jsons;

/** Layouts and trial records kept as JSON. */
public class LayoutsTest {

    @Test
    public void layoutsComeBackAsTheyWereWritten() throws Exception {
        PdfTemplate layout = new PdfTemplate("labels");
        layout.cuts.add(new PdfCut(0, 0, 288, 432));
        layout.cuts.add(new PdfCut(288, 0, 288, 432));
        PdfImg img = new PdfImg(10, 20, 30, 40, new byte[] {1, 2, 3});
        img.setOpacity(0.5f);
        layout.images.add(img);
        layout.zpl.rules.add(new ZplReplacement("^PW800", "^PW812"));
        layout.zpl.width = 2.5f;
        // The text of this first write is kept so it can be compared after writing back what was
        // read.
        PdfTemplate.write(Jsons.asList(layout));
        String written = new String(Files.readAllBytes(PdfTemplate.dao.file().toPath()));

        List<PdfTemplate> read = PdfTemplate.read();
        assertEquals(1, read.size());
        assertEquals(432, read.get(0).cuts.get(1).getHeight());
        assertArrayEquals(new byte[] {1, 2, 3}, read.get(0).images.get(0).getData());
        assertEquals("^PW812", read.get(0).zpl.rules.get(0).replacement);
        PdfTemplate.write(read);
        // Write, read, write gives identical text, so no field is lost or changed, image bytes and
        // ZPL rules included.
        assertEquals(written, new String(Files.readAllBytes(PdfTemplate.dao.file().toPath())));
    }

    /** Runs PdfTemplate's static block again, as a new start of the program does. */
    private static void start() throws Exception {
        // Points a loader at the code locations of PdfTemplate and the libraries it loads. Because
        // its parent is the platform loader, PdfTemplate is defined again and its static
        // initializer runs; Class.forName on the test's own loader would return the class already
        // initialized.
        URL[] urls = {
            PdfTemplate.class.getProtectionDomain().getCodeSource().getLocation(),
            ObjectMapper.class.getProtectionDomain().getCodeSource().getLocation(),
            org.codehaus.jackson.JsonParser.class.getProtectionDomain().getCodeSource().getLocation(),
            org.apache.commons.io.FilenameUtils.class.getProtectionDomain().getCodeSource().getLocation(),
            org.apache.commons.lang3.SystemUtils.class.getProtectionDomain().getCodeSource().getLocation(),
            org.apache.pdfbox.pdmodel.PDDocument.class.getProtectionDomain().getCodeSource().getLocation(),
        };
        try (URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader())) {
            Class.forName(PdfTemplate.class.getName(), true, loader);
        }
    }

    @Test
    public void theFirstStartSeedsTheUsersLayoutsAndLaterOnesKeepThem() throws Exception {
        File bundled = new File(Archivo.fPath(Archivo.appDataPath, "data", "layouts.json"));
        File user = new File(Archivo.fPath(Archivo.userDataPath, "data", "layouts.json"));
        // With the user's file gone, the next start counts as a first start.
        user.delete();
        start();
        // The seeded file is a byte-for-byte copy of the bundled one.
        assertEquals(new String(Files.readAllBytes(bundled.toPath())), new String(Files.readAllBytes(user.toPath())));
        // An empty list of layouts, which a later start must keep instead of seeding again.
        Files.write(user.toPath(), "[]".getBytes());
        start();
        assertEquals("[]", new String(Files.readAllBytes(user.toPath())));
    }

    @Test
    public void savingARecordTwiceKeepsOneRecord() throws Exception {
        Prueba.dao.file().delete();
        Prueba prueba = Prueba.newPrueba();
        Prueba.dao.save(prueba);
        // Saving the same record again after a change replaces it. Three saves leave two records,
        // with the changed fecha_uso first.
        prueba.fecha_uso++;
        Prueba.dao.save(prueba);
        Prueba.dao.save(Prueba.newPrueba());
        List<Prueba> all = Prueba.dao.all();
        assertEquals(2, all.size());
        assertEquals(prueba.fecha_uso, all.get(0).fecha_uso);
        assertEquals(prueba.fecha_uso, Prueba.dao.first().fecha_uso);
    }
}
