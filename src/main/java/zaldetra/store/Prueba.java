/*
 * Tracks a free trial of DIAS_PRUEBA days and persists it through a JSON dao kept under the user
 * data area. get loads the one saved record, or creates and saves a fresh one stamped with today's
 * date. probar asks a payments REST service for an end date and derives the start date by counting
 * DIAS_PRUEBA days back from it. puedeProbar checks the stored start, end and last-use dates
 * against today, rejecting a span longer than the trial or a last use in the future, and records
 * today as the last use when the check passes. getDiasRestantes builds on that check.
 */
package zaldetra.store;

import httpcli.HttpCall;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import juno.text.Formats;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;
import org.json.JSONObject;

import zaldetra.apirest.ApiPayments;
import zaldetra.utils.Archivo;
import zaldetra.utils.Jsons;
import zaldetra.utils.Utils;

@JsonTypeName("ft")
public class Prueba extends Jsons.Model {

    /**
     * The dao writes into the folder returned by Archivo.secretDir, so initializing this class
     * creates that folder tree.
     */
    public static final Jsons.Dao<Prueba> dao = new Jsons.Dao<>(Prueba.class)
        .setDir(Archivo.secretDir(Archivo.userData()));

    public static final int DIAS_PRUEBA = 7;

    @JsonProperty("date_a") public long fecha_inicio;
    @JsonProperty("date_b") public long fecha_fin;
    @JsonProperty("date_c") public long fecha_uso;
    @JsonProperty("active_demo") public boolean active_demo;
    @Override
    public String toString() {
        return "Prueba{" +
            "fecha_inicio=" + Formats.datetime(fecha_inicio) +
            ", fecha_fin=" + Formats.datetime(fecha_fin) +
            ", fecha_uso=" + Formats.datetime(fecha_uso) +
            '}';
    }

    @JsonIgnore
    public long getDiasRestantes() {
        try {
            if(!puedeProbar()) return 0;
            // Days left are whole days from the last use to the end, truncated by TimeUnit; an end
            // three days after the last use gives 3.
            long diffTime = fecha_fin - fecha_uso;
            return TimeUnit.DAYS.convert(diffTime, TimeUnit.MILLISECONDS);
        } catch(Exception e) {}
        return 0;
    }

    /**
     * fecha_fin stays 0 and active_demo false, so puedeProbar returns false (today >= 0) until
     * probar sets an end date.
     */
    public static Prueba newPrueba() {
        Calendar today = today();
        Prueba p = new Prueba();
        p.fecha_inicio = today.getTimeInMillis();
        p.fecha_uso = today.getTimeInMillis();
        return p;
    }

    public void probar() throws Exception {
        Calendar today = today();
        // This date is only sent to the service; the stored end date comes from the service's
        // reply.
        today.add(Calendar.DAY_OF_MONTH, DIAS_PRUEBA);
        long f = today.getTimeInMillis();

        ApiPayments rest = ApiPayments.get();
        HttpCall<JSONObject> call = rest.prueba(new Date(f));
        JSONObject result = call.execute();

        JSONObject message = result.getJSONObject("message");
        Date fecha = Formats.datef("yyyy-MM-dd").parse(message.getString("fecha"));
        Calendar fecha_f = Calendar.getInstance();
        fecha_f.setTime(fecha);
        // The start is set exactly DIAS_PRUEBA days before the end, so the span check in
        // puedeProbar starts out at its limit rather than over it.
        fecha_f.add(Calendar.DAY_OF_MONTH, -DIAS_PRUEBA);
        fecha_fin = fecha.getTime();
        fecha_inicio = fecha_f.getTimeInMillis();
        active_demo = true;
        dao.save(this);
    }

    public static Prueba get() {
        try {
            Prueba opt = dao.first();
            if(opt == null) {
                opt = Prueba.newPrueba();
                dao.save(opt);
            }
            return opt;
        } catch(Exception e) {
        }
        // If reading or saving fails, the caller gets an unsaved blank record whose zero end date
        // makes puedeProbar return false.
        return new Prueba();
    }

    public static Calendar today() {
        Calendar cal = Calendar.getInstance();
        Utils.removeTime(cal);
        return cal;
    }

    public boolean puedeProbar() throws Exception {

        Calendar today = today();
        long todayMillis = today.getTimeInMillis();
        // Si entre el día de inicio y el día de fin hay más días que los permitidos de prueba
        // quiere decir que se modificó la fecha del sistema
        long diffTime = fecha_fin - fecha_inicio;
        long dias_entre = TimeUnit.DAYS.convert(diffTime, TimeUnit.MILLISECONDS);
        if(dias_entre > DIAS_PRUEBA) {
            return false;
        }

        // La fecha de uso no puede ser posterior al día de hoy
        if(fecha_uso > todayMillis) {
            return false;
        }

        // Si es el día de hoy, supera el día de fin
        if(todayMillis >= fecha_fin) {
            return false;
        }

        // La fecha de uso debe ser mayor al inicio
        if(fecha_uso > 0 && fecha_uso < fecha_inicio) {
            return false;
        }

        // Saving only when the date changes means at most one write per day, and the stored date
        // lets a later clock rollback trip the fecha_uso > today check.
        if(fecha_uso != todayMillis) {
            fecha_uso = todayMillis;
            dao.save(this);
        }
        return true;
    }

}
