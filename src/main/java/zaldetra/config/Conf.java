/*
 * Holds application-wide constants: app identity and debug flag, FTP connection settings, the
 * payments API base URL, and directory paths that Archivo builds when the interface is first
 * initialized.
 */
package zaldetra.config;

import zaldetra.utils.Archivo;

public interface Conf {
    String APP_NAME = "PDF Label CUT";
    int APP_ID = 2;
    String APP_VERSION = "2.2.2";
    boolean APP_DEBUG = false;

    String APP_KEY = "APP_KEY_PLACEHOLDER";
    // configuracion ftp
    String FTP_HOST = "ftp.vendor.example";
    int FTP_PORT = 21;
    String FTP_USERNAME = "app@vendor.example";
    String FTP_PASSWORD = "FTP_PASSWORD_PLACEHOLDER";
    boolean FTP_TLS = false;
    int FTP_CONNECT_TIMEOUT = 14_000;
    // api de pagos (licencia y prueba)
    String API_PAYMENTS = "http://api.vendor.example/v1/payments/";
    // directorios
    String PATH_APP_HOME = Archivo.fPath(Archivo.userHome(), "Documents", APP_NAME);
    /**
     * PATH_APP_HOME sits under the user's Documents folder, while the log and cache folders sit
     * under Archivo.userDataPath.
     */
    String PATH_LOG_DEBUG = Archivo.fPath(Archivo.userDataPath, "log");
    String PATH_CACHE = Archivo.fPath(Archivo.userDataPath, "cache");
}
