/*
 * Error reporting for the window, used by Main for failed opens and cuts.
 */
package zaldetra.utils;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

import zaldetra.config.Conf;

public final class SwingUtil {

    private SwingUtil() {}

    /**
     * Logs the error and shows its message in a dialog, where there is a screen.
     */
    public static void mostrar_error(Component parent, Exception e) {
        Log.e(e);
        if (!GraphicsEnvironment.isHeadless()) {
            // showMessageDialog blocks until the dialog is closed, so the caller's next step waits
            // for the user.
            JOptionPane.showMessageDialog(parent, e.getMessage(), Conf.APP_NAME, JOptionPane.ERROR_MESSAGE);
        }
    }
}
