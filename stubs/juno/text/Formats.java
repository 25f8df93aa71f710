// Stand-in for the juno library's Formats, which no registry serves: only the members this program calls.
package juno.text;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Formats {

    private Formats() {}

    public static DateFormat datef(String pattern) {
        return new SimpleDateFormat(pattern);
    }

    /** Today's date in the pattern. */
    public static String date(String pattern) {
        return datef(pattern).format(new Date());
    }

    public static String datetime(long millis) {
        return datef("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
