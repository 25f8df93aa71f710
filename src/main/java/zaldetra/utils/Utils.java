/*
 * One calendar helper; it changes the Calendar it is given rather than returning a copy.
 */
package zaldetra.utils;

import java.util.Calendar;

public final class Utils {

    private Utils() {}

    /**
     * Sets the calendar to the start of its day.
     */
    public static void removeTime(Calendar cal) {
        // HOUR_OF_DAY, not HOUR, so a 3 PM time becomes 0:00 rather than noon.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }
}
