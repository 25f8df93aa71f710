/*
 * Tests the trial. With the payments host answering 403 to every request, starting a trial fails
 * without changing the record, no licence is valid and output is to be marked. puedeProbar refuses
 * a span longer than DIAS_PRUEBA and an end of today, and accepts a shorter span that is still
 * running.
 */
package zaldetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;

import zaldetra.store.Prueba;
import zaldetra.store.Regedit;

/** The trial, asked of the payments API, and the licence. */
public class TrialTest {

    /** Leaves no usable trial behind for the other tests. */
    @After
    public void noTrial() {
        // Deletes the records file after every test.
        Prueba.dao.file().delete();
    }

    @Test
    public void theRefusedTrialLeavesTheRecordAndOutputIsMarked() throws Exception {
        // Routes HTTP through the local server, which answers 403 to every host except
        // api.labelary.com.
        Fixtures.hosts();
        // Called here as well, so the test starts with no stored record.
        noTrial();
        Prueba prueba = Prueba.get();
        String before = prueba.toString();
        try {
            prueba.probar();
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("403"));
        }
        // Comparing toString before and after shows the refused call changed no field.
        assertEquals(before, prueba.toString());
        assertFalse(prueba.active_demo);
        assertFalse(Regedit.get().vigente());
        assertTrue(Main.marcarPrueba());
    }

    private static long day(int offset) {
        // Offsets are taken from Prueba.today(), so they match the value puedeProbar stores.
        Calendar day = Prueba.today();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return day.getTimeInMillis();
    }

    @Test
    public void aTrialIsUsableOnlyWithinItsDays() throws Exception {
        Prueba prueba = new Prueba();
        prueba.fecha_inicio = day(-1);
        prueba.fecha_fin = day(29);
        prueba.fecha_uso = day(-1);
        assertFalse("longer than DIAS_PRUEBA", prueba.puedeProbar());

        prueba.fecha_fin = day(6);
        assertTrue(prueba.puedeProbar());
        // A successful check sets fecha_uso to today, day(0).
        assertEquals(day(0), prueba.fecha_uso);

        prueba.fecha_fin = day(0);
        // An end of today already counts as ended.
        assertFalse("ended", prueba.puedeProbar());
    }
}
