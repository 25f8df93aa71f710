/*
 * Builds the desktop window that lists the layouts, opens a file for the chosen layout into a
 * pages panel and cuts it, and also runs a folder watch that opens and cuts files with no window
 * involved. Both paths share abrir and cortar: toPdf turns a PDF, zip or ZPL file into a PDF, the
 * layout reads it and creates page views, and PdfDoc cuts those views and saves them. Regedit and
 * Prueba hold the licence and trial state, which sets the window title and whether cut output is
 * marked. The last layout chosen and the last folder used are kept in Regedit, and the layouts are
 * written back with PdfTemplate.write.
 */
package zaldetra;

import java.awt.BorderLayout;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;

import zaldetra.components.PDPanelView;
import zaldetra.config.Conf;
import zaldetra.model.PdfTemplate;
import zaldetra.services.WatchFiles;
import zaldetra.store.Prueba;
import zaldetra.store.Regedit;
import zaldetra.utils.Archivo;
import zaldetra.utils.Log;
import zaldetra.utils.SwingUtil;
import zaldetra.utils.ZplViewer;
import zaldetra.utils.pdf.PdfDoc;

/**
 * The start: the main window with the layouts, the pages panel, Open and Cut, and the folder watch.
 */
public class Main {

    /**
     * The same list fills lista and is written back by PdfTemplate.write after a file opens, so a
     * changed rutaArchivo survives a restart.
     */
    private final List<PdfTemplate> layouts;
    /**
     * The title is computed once, when the window is built, so the trial days shown in it stay the
     * same while the window is open.
     */
    private final JFrame frame = new JFrame(titulo());
    private final JList<PdfTemplate> lista;
    private final PDPanelView panel = new PDPanelView();
    /** The layout whose file the panel shows. */
    private PdfTemplate abierto;

    public static void main(String[] args) {
        // Runs before the window exists, because the window's title reads the trial state.
        probar();
        try {
            // the watch has its own copies of the layouts, so the files it opens don't replace the window's
            vigilar(PdfTemplate.read());
        } catch (Exception e) {
            // If the watch can't start, for instance because a layout folder can't be registered,
            // the error is only logged and the window still opens.
            Log.e(e);
        }
        List<PdfTemplate> layouts = PdfTemplate.read();
        // The window is built and shown on the event thread. The watch thread is a daemon, so it
        // never keeps the program alive by itself.
        SwingUtilities.invokeLater(() -> new Main(layouts).frame.setVisible(true));
    }

    Main(List<PdfTemplate> layouts) {
        this.layouts = layouts;
        Regedit regedit = Regedit.get();
        lista = new JList<>(layouts.toArray(new PdfTemplate[0]));
        // The stored index is used only if it still fits the list; for example, index 3 with two
        // layouts selects nothing.
        if (regedit.layoutIndex >= 0 && regedit.layoutIndex < layouts.size()) {
            lista.setSelectedIndex(regedit.layoutIndex);
        }
        lista.addListSelectionListener(e -> {
            // Saves once the selection settles, not on every intermediate event. A cleared
            // selection stores -1, which the check above ignores on the next start.
            if (!e.getValueIsAdjusting()) {
                regedit.layoutIndex = lista.getSelectedIndex();
                regedit.guardar();
            }
        });
        JButton abrir = new JButton("Open");
        abrir.addActionListener(e -> abrir());
        JButton cortar = new JButton("Cut");
        cortar.addActionListener(e -> cortar());
        JPanel botones = new JPanel();
        botones.add(abrir);
        botones.add(cortar);
        JPanel izquierda = new JPanel(new BorderLayout());
        izquierda.add(new JScrollPane(lista));
        izquierda.add(botones, BorderLayout.SOUTH);
        frame.add(izquierda, BorderLayout.WEST);
        frame.add(new JScrollPane(panel));
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(1000, 750);
        frame.setLocationRelativeTo(null);
    }

    /**
     * Starts the chooser in the selected layout's last folder. On success the layout becomes
     * abierto, and the folder is remembered both in the layout and in Regedit.
     */
    private void abrir() {
        PdfTemplate layout = lista.getSelectedValue();
        if (layout == null) {
            return;
        }
        JFileChooser chooser = new JFileChooser(layout.rutaArchivo);
        if (chooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        try {
            abrir(layout, file, panel);
            // Set only after the file loaded without an exception, so a failed open leaves the
            // previous layout as the one Cut uses.
            abierto = layout;
            layout.rutaArchivo = file.getParent();
            Regedit regedit = Regedit.get();
            regedit.rutaArchivo = file.getParent();
            regedit.guardar();
            PdfTemplate.write(layouts);
        } catch (Exception e) {
            // Any failure in converting, reading or saving shows in a dialog; steps already done
            // before the failure are not undone.
            SwingUtil.mostrar_error(frame, e);
        }
    }

    private void cortar() {
        // There is nothing to cut until a file has been opened.
        if (abierto == null) {
            return;
        }
        try {
            cortar(abierto, panel);
        } catch (Exception e) {
            SwingUtil.mostrar_error(frame, e);
        }
    }

    /**
     * Asks the payments API for a trial once at start, unless licensed or a trial was granted.
     */
    static void probar() {
        Prueba prueba = Prueba.get();
        // Asks only when the copy is unlicensed and no trial is recorded as active. A failed
        // request, such as no network or a refusal, is logged and startup goes on.
        if (!Regedit.get().vigente() && !prueba.active_demo) {
            try {
                prueba.probar();
            } catch (Exception e) {
                Log.e(e);
            }
        }
    }

    /**
     * Output is marked unless licensed or within the trial.
     */
    static boolean marcarPrueba() throws Exception {
        // True means the output is marked. For example, an unlicensed copy whose trial is over
        // gives !(false || false) = true.
        return !(Regedit.get().vigente() || Prueba.get().puedeProbar());
    }

    static String titulo() {
        String titulo = Conf.APP_NAME + " " + Conf.APP_VERSION;
        Prueba prueba = Prueba.get();
        try {
            // Days left appear only during the trial of an unlicensed copy. A licensed copy, or
            // any exception here, leaves just the name and version.
            if (!Regedit.get().vigente() && prueba.puedeProbar()) {
                titulo += " - Trial: " + prueba.getDiasRestantes() + " days left";
            }
        } catch (Exception e) {
            Log.e(e);
        }
        return titulo;
    }

    /**
     * A PDF is taken as it is. A zip (when the layout's isUnzip) gives its .txt, and any other file
     * is ZPL text, turned by the Labelary API into one PDF in Conf.PATH_CACHE.
     */
    public static File toPdf(PdfTemplate layout, File file) throws Exception {
        // Checked first, so a PDF never touches the layout's ZPL settings.
        if (Archivo.ext(file).equalsIgnoreCase("pdf")) {
            return file;
        }
        // A zip is unpacked only when the layout allows it; otherwise the zip itself goes on to
        // the ZPL step below.
        if (layout.isUnzip && Archivo.ext(file).equalsIgnoreCase("zip")) {
            File txt = Archivo.descomprimeYObtenTxt(file);
            if (txt == null) {
                throw new Exception("The zip file has no .txt file: " + file);
            }
            file = txt;
        }
        ZplViewer viewer = new ZplViewer();
        viewer.prefix = layout.zpl.prefix;
        viewer.suffix = layout.zpl.suffix;
        viewer.replacementRules = layout.zpl.rules;
        viewer.dpmm = layout.zpl.dpmm;
        viewer.width = layout.zpl.width;
        viewer.height = layout.zpl.height;
        PDFMergerUtility merger = new PDFMergerUtility();
        // Each returned byte array becomes one merge source, in the order returned, so the merged
        // PDF keeps that order.
        for (byte[] part : viewer.get_bytes_multirequest(file, 50)) {
            merger.addSource(new ByteArrayInputStream(part));
        }
        // The output goes in the cache folder, named after the input's base name with a pdf
        // extension, and this is the file the layout then reads.
        File pdf = Archivo.newFileIfExists(Archivo.dir(Conf.PATH_CACHE).getPath(), Archivo.basename(file), "pdf");
        merger.setDestinationFileName(pdf.getPath());
        // Merges in main memory only, with no temporary files.
        merger.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly());
        return pdf;
    }

    /**
     * Reads the file (see toPdf) into the layout and shows its pages on the panel.
     */
    public static void abrir(PdfTemplate layout, File file, PDPanelView panel) throws Exception {
        // toPdf runs first, so for ZPL or zip input the layout reads the cache PDF rather than the
        // chosen file.
        layout.leerPdf(toPdf(layout, file));
        layout.crearPaguinas(panel);
    }

    /**
     * Cuts the pages shown on the panel after the layout and saves them under its rutaSalida.
     */
    public static void cortar(PdfTemplate layout, PDPanelView panel) throws Exception {
        // try-with-resources closes the PdfDoc even when cutting or saving throws.
        try (PdfDoc doc = new PdfDoc(layout)) {
            // The mark decision is set before the cutting and saving that follow.
            doc.validVersionPrueba = marcarPrueba();
            doc.cutPages(panel.pages);
            doc.save();
        }
    }

    /**
     * Watches the folders of the layouts: a new file goes to the first of its folder's layouts that
     * takes its extension and name, is cut, and then gets the layout's postChangeExt.
     */
    public static WatchFiles<PdfTemplate> vigilar(List<PdfTemplate> layouts) throws Exception {
        // Runs on the watcher thread for each new file. It uses a fresh PDPanelView that is never
        // shown, so the window's panel is untouched.
        return new WatchFiles<PdfTemplate>(layouts, (file, candidatos) -> {
            for (PdfTemplate layout : candidatos) {
                // The candidates arrive in compareTo order, so the first layout that accepts the
                // file handles it, and the return keeps the others from cutting it too.
                if (layout.validExt(file) && layout.validLookFileName(file)) {
                    try {
                        PDPanelView pages = new PDPanelView();
                        abrir(layout, file, pages);
                        cortar(layout, pages);
                    } catch (Exception e) {
                        Log.e(e);
                    } finally {
                        // The PDF is closed whether or not the cut succeeded.
                        layout.cerrarPdf();
                    }
                    // Runs after the finally even when the cut failed, so a file whose cut failed
                    // still gets the new extension.
                    layout.changeExt(file);
                    return;
                }
            }
        }).start();
    }
}
