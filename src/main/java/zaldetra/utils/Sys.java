/*
 * Small file helpers over java.io and the desktop API.
 */
package zaldetra.utils;

import java.awt.Desktop;
import java.io.File;

public final class Sys {

    private Sys() {}

    public static boolean mkdirs(File dir) {
        // True if the folder exists or was created; false when creation failed or a plain file has
        // that name.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * False where the desktop has no trash.
     */
    public static boolean moveToTrash(File file) {
        return Desktop.isDesktopSupported()
            && Desktop.getDesktop().isSupported(Desktop.Action.MOVE_TO_TRASH)
            && Desktop.getDesktop().moveToTrash(file);
    }
}
