// Stand-in for the httpcli library's ResponseBody, which no registry serves: only the members this program calls.
package httpcli;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class ResponseBody implements AutoCloseable {

    public final int code;
    public final Headers headers;
    private final byte[] bytes;
    private final HttpURLConnection connection;

    ResponseBody(HttpURLConnection connection, byte[] bytes) throws Exception {
        this.connection = connection;
        this.code = connection.getResponseCode();
        this.headers = new Headers(connection.getHeaderFields());
        this.bytes = bytes;
    }

    public byte[] bytes() {
        return bytes;
    }

    @Override
    public void close() {
        connection.disconnect();
    }

    public static class Headers {

        private final Map<String, List<String>> fields;

        Headers(Map<String, List<String>> fields) {
            this.fields = fields;
        }

        /** The first value of the header, its name matched ignoring case, or null. */
        public String value(String name) {
            for (Map.Entry<String, List<String>> e : fields.entrySet()) {
                if (name.equalsIgnoreCase(e.getKey())) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }
}
