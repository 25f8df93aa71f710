/*
 * Prints debug messages only when Conf.APP_DEBUG is set, and prints error traces always.
 */
package zaldetra.utils;

import zaldetra.config.Conf;

public final class Log {

    private Log() {}

    public static boolean isDebug() {
        return Conf.APP_DEBUG;
    }

    /**
     * Printed only in debug; args fill the message's %s as in String.format.
     */
    public static void d(String message, Object... args) {
        if (isDebug()) {
            // With no args the message prints as it is, so a % in it needs no escaping.
            System.out.println(args.length == 0 ? message : String.format(message, args));
        }
    }

    public static void e(Throwable e) {
        e.printStackTrace();
    }
}
