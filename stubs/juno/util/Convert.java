// Stand-in for the juno library's Convert, which no registry serves: only the members this program calls.
package juno.util;

public final class Convert {

    private Convert() {}

    public static String toString(int value) {
        return Integer.toString(value);
    }

    /** Missing or malformed text gives 0. */
    public static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
