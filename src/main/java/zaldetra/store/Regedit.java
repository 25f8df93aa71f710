/*
 * Holds the app's preferences and activation data as one JSON file under the app data path, shared
 * as a lazily loaded singleton. get reads the file once through find, which falls back to default
 * values when the file is missing or unreadable. guardarOrFail writes the whole object back, and
 * guardar shows a failure in a Swing dialog instead of throwing. vigente checks a date window
 * against today and saves the new last-use date.
 */
package zaldetra.store;

import java.io.File;
import java.util.Calendar;

import org.codehaus.jackson.annotate.JsonProperty;

import zaldetra.utils.Archivo;
import zaldetra.utils.Jsons;
import zaldetra.utils.SwingUtil;
import zaldetra.utils.Utils;

public final class Regedit {

    /**
     * Archivo.file creates the parent folders when this class is initialized, but not the file
     * itself.
     */
    private static final File FILE = Archivo.file(Archivo.appDataPath, "data", "prefe.json");

    private static Regedit INSTANCE;
    /**
     * Synchronized so concurrent first calls cannot each read the file and end up with separate
     * instances.
     */
    public static synchronized Regedit get() {
        if(INSTANCE == null) INSTANCE = find();
        return INSTANCE;
    }

    @JsonProperty public String rutaArchivo = Archivo.USER_HOME; //El último archivo seleccionado
    @JsonProperty public int layoutIndex = -1; //El último formato de etiqueta seleccionado
    @JsonProperty public boolean accionExportar = true;
    @JsonProperty public boolean accionImprimir = false;

    @JsonProperty public boolean recordarAyuda = true;

    @JsonProperty("date_a") public long fecha_inicio = 0;
    @JsonProperty("date_b") public long fecha_fin = 0;
    @JsonProperty("date_c") public long fecha_uso = 0;

    @JsonProperty public String versionAct;
    @JsonProperty public String codAct = "";
    @JsonProperty public String emailCli = "";
    @JsonProperty public String key = "";
    @JsonProperty public String deviceId = null;
    @JsonProperty public int activaciones = -1;

    private Regedit() {}

    public void guardarOrFail() throws Exception {
        Jsons serial = Jsons.get();
        try {
            serial.writeValue(FILE, this);
        } catch(Exception e) {
            // Any write failure is reported with this permissions message; the caught exception is
            // not attached.
            throw new Exception(
                "The data could not be saved to the registry " + FILE + ". You do not have the necessary permissions"
            );
        }
    }
    public void guardar() {
        try {
            guardarOrFail();
        } catch(Exception e) {
            SwingUtil.mostrar_error(null, e);
        }
    }

    private static Regedit find() {
        Jsons serial = Jsons.get();
        try {
            Regedit regedit = serial.readValue(FILE, Regedit.class);
            return regedit != null ? regedit : new Regedit();
        } catch(Exception e) {
            return new Regedit();
        }
    }

    public static Calendar today() {
        Calendar cal = Calendar.getInstance();
        Utils.removeTime(cal);
        return cal;
    }

    /**
     * With the default dates of 0, today is after fecha_fin and the result is false until an end
     * date is stored. The end day itself still counts, because the check is strictly greater.
     */
    public boolean vigente() {
        Calendar today = today();
        long todayMillis = today.getTimeInMillis();
        // La fecha de uso no puede ser posterior al día de hoy
        if(fecha_uso > todayMillis) {
            return false;
        }
        // Si es el día de hoy, supera el día de fin
        if(todayMillis > fecha_fin) {
            return false;
        }
        if(fecha_uso != todayMillis) {
            fecha_uso = todayMillis;
            // A failed save shows an error dialog, but vigente still returns true.
            guardar();
        }
        return true;
    }
}
