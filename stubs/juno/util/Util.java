// Stand-in for the juno library's Util, which no registry serves: only the members this program calls.
package juno.util;

import java.util.List;

public final class Util {

    private Util() {}

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static String concat(List<String> parts) {
        return String.join("", parts);
    }

    public static void delay(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
