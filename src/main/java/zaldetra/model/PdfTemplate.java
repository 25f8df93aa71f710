/*
 * Describes a saved print and cut template: target printer, page range, copies, blank-page
 * skipping, orientation, a watched folder with extension and filename filters, post-processing of
 * files, and the cut layers and images drawn on it. Templates are stored as JSON through the
 * static dao in the user data directory, and a static block seeds that location from the app data
 * copy when the class is first initialized. As a WatchFiles.OnPath, each template supplies its
 * watched path and a sort order, while validExt and validLookFileName decide whether a file
 * matches. leerPdf and cerrarPdf keep one open PDDocument per template.
 */
package zaldetra.model;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import juno.util.Util;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

import zaldetra.components.PDPanelView;
import zaldetra.config.Conf;
import zaldetra.services.WatchFiles;
import zaldetra.utils.Archivo;
import zaldetra.utils.Jsons;

@JsonTypeName("layouts")
public class PdfTemplate extends Jsons.Model implements WatchFiles.OnPath<PdfTemplate> {

    /**
     * This is the same folder where the static block places layouts.json.
     */
    public static final Jsons.Dao<PdfTemplate> dao = new Jsons.Dao<>(PdfTemplate.class).setDir(Archivo.dir(Archivo.userDataPath, "data"));

    public static final int ORIENTACION_AUTO = 0;
    public static final int ORIENTACION_HORIZONTAL = 1;
    public static final int ORIENTACION_VERTICAL = 2;

    @JsonProperty
    public String nombre;
    @JsonProperty
    public String impresora;
    @JsonProperty
    public int paguinaInicio = 1;
    @JsonProperty
    public int paguinaFin = 0;
    @JsonProperty
    public int copias = 1;
    @JsonProperty
    public boolean noImpBlanco = true;
    @JsonProperty
    public int noImpBlancoRgb = Color.WHITE.getRGB();
    @JsonProperty
    public int noImpBlancoPorc = 90;
    @JsonProperty
    public int orientacion = ORIENTACION_AUTO;
    @JsonProperty
    public boolean isUseCtrlMeasure = true;
    @JsonProperty
    public float imageableX;
    @JsonProperty
    public float imageableY;
    @JsonProperty
    public String path;
    /**
     * Holds a comma-separated list that validExt accepts, for example "pdf, zpl".
     */
    @JsonProperty
    public String lookFileExt = "pdf";
    @JsonProperty
    public boolean isLookFileName;
    @JsonProperty
    public String lookFileName = "";
    @JsonProperty
    public boolean isUnzip = true;
    @JsonProperty
    public String postChangeExt = "dat";
    @JsonProperty
    public int postProccesingFieAction = 0;

    @JsonProperty
    public String rutaArchivo = System.getProperty("user.home");
    @JsonProperty
    public String rutaSalida = Conf.PATH_APP_HOME;
    @JsonProperty
    public boolean abrirAlCerrar = true;
    @JsonProperty
    public boolean eliminaAlSalir = false;
    @JsonProperty
    public ZplText zpl = new ZplText();
    /**
     * The JSON key "layers" maps to the cuts list.
     */
    @JsonProperty(value = "layers")
    @JsonDeserialize(using = PdfCut.DeserializerList.class)
    public List<PdfCut> cuts = new ArrayList<>();
    @JsonProperty(value = "images")
    @JsonDeserialize(using = PdfImg.DeserializerList.class)
    public List<PdfImg> images = new ArrayList<>();
    // pdf
    @JsonIgnore
    public File pdfFileCache;
    /**
     * Holds the document opened by leerPdf until cerrarPdf closes it; like pdfFileCache, it is not
     * serialized.
     */
    @JsonIgnore
    public PDDocument pdfDocCache;

    /**
     * A File built from path, reused for as long as the path string matches it.
     */
    @JsonIgnore
    private File pathCache;

    static {
        // Copies the bundled layouts.json only when the user copy is absent, so existing user
        // templates are never overwritten. Because this runs during class initialization, it
        // happens before any read().
        File dataFile = Archivo.file(Archivo.appDataPath, "data", "layouts.json");
        File userFile = Archivo.file(Archivo.userDataPath, "data", "layouts.json");
        if (dataFile.exists() && !userFile.exists()) {
            Archivo.copy(dataFile, userFile);
        }
    }

    public PdfTemplate() {
    }

    public PdfTemplate(String nombre) {
        this.nombre = nombre;
    }

    ///  filtros
    public boolean validExt(String fileExt) {
        // The match ignores case and surrounding spaces. A single extension is compared directly,
        // and a list is split on literal commas; for example, "PDF, Zpl" accepts " zpl " through
        // its second entry.
        String thisExt = lookFileExt.toLowerCase();
        fileExt = fileExt.trim().toLowerCase();
        if (!thisExt.contains(",") && thisExt.trim().equals(fileExt)) {
            return true;
        }
        String[] exts = thisExt.split(Pattern.quote(","));
        for (String ext : exts) {
            if (ext.trim().equals(fileExt)) {
                return true;
            }
        }
        return false;
    }

    public boolean validExt(File file) {
        return validExt(Archivo.ext(file));
    }

    /**
     * When the filter is off, every file passes. Otherwise the check is a case-insensitive
     * substring test, so "Label" matches "my_label_01.pdf".
     */
    public boolean validLookFileName(File file) {
        if (!isLookFileName) {
            return true;
        }
        String fname = file.getName().toLowerCase();
        String flookFileName = lookFileName.toLowerCase();
        return fname.contains(flookFileName);
    }

    public File changeExt(File file) {
        // The new name comes from Archivo.newFileIfExists. If the rename fails, the original file
        // is returned, so the caller always gets a usable reference.
        File dest = Archivo.newFileIfExists(file.getParent(), Archivo.basename(file), postChangeExt);
        return file.renameTo(dest) ? dest : file;
    }

    @Override
    public File path() {
        // A null path gives null, and the cached File is rebuilt only when the path string
        // changes.
        if (this.path == null) {
            return null;
        } else if (this.pathCache == null || !this.pathCache.getPath().equals(this.path)) {
            this.pathCache = new File(this.path);
        }
        return this.pathCache;
    }

    @Override
    public PdfTemplate model() {
        return this;
    }

    @Override
    public int compareTo(PdfTemplate other) {
        // Templates with a name filter sort before those without, and filtered ones order by
        // lookFileName. Templates without a filter are equal to each other.
        if (isLookFileName) {
            if (other.isLookFileName) {
                // Filtered templates compare with case-sensitive String.compareTo, so "a" sorts
                // before "b".
                return lookFileName.compareTo(other.lookFileName);
            } else {
                return -1;
            }
        }
        return other.isLookFileName ? 1 : 0;
    }

    @Override
    public String toString() {
        // Shows only the name, or "name - printer" when a printer is set, for example "Labels -
        // Printer1".
        StringBuilder result = new StringBuilder();
        result.append(nombre);
        if (!Util.isEmpty(impresora)) {
            result.append(" - ").append(impresora);
        }
        return result.toString();
    }

    public static List<PdfTemplate> read() {
        try {
            // On any failure the error is printed and an empty list is returned, so callers
            // continue with no templates instead of an exception.
            return dao.all();
        } catch (Exception ex) {
            ex.printStackTrace();
            return Jsons.asList(new PdfTemplate[0]);
        }
    }

    public static void write(List<PdfTemplate> layouts) throws Exception {
        try {
            // Write failures are printed and passed on to the caller.
            dao.writeObjects(layouts);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    public void cerrarPdf() {
        // The document is closed through Archivo.close and the field is then cleared, so a later
        // call does nothing to the old document.
        Archivo.close(pdfDocCache);
        pdfDocCache = null;
    }

    public void leerPdf(File pdf) throws Exception {
        // Closing first keeps only one document open. If PDDocument.load throws, rutaArchivo and
        // pdfFileCache already point at the new file while pdfDocCache stays null.
        cerrarPdf();
        rutaArchivo = pdf.getParent();
        pdfFileCache = pdf;
        pdfDocCache = PDDocument.load(pdf);
    }

    public void crearPaguinas(PDPanelView panelPdf) throws Exception {
        // Page creation is done by the panel, which receives this template.
        panelPdf.createPages(this);
    }
}
