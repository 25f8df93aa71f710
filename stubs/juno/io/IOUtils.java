// Stand-in for the juno library's IOUtils, which no registry serves: only the members this program calls.
package juno.io;

import java.io.IOException;
import java.io.InputStream;

public final class IOUtils {

    private IOUtils() {}

    public static String readString(InputStream in, String encoding) throws IOException {
        return new String(in.readAllBytes(), encoding);
    }

    public static String readString(InputStream in) throws IOException {
        return readString(in, "UTF-8");
    }
}
