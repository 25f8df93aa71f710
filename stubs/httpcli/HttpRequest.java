// Stand-in for the httpcli library's HttpRequest, which no registry serves: only the members this program calls.
// Sends through java.net.HttpURLConnection, so the JVM's http.proxyHost/http.proxyPort settings apply.
package httpcli;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest {

    private final String method;
    private final String url;
    private final RequestBody body;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private boolean debug;

    public HttpRequest(String method, String url, RequestBody body) {
        this.method = method;
        this.url = url;
        this.body = body;
    }

    public HttpRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public ResponseBody execute() throws Exception {
        if (debug) {
            System.out.println(method + " " + url);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        headers.forEach(conn::setRequestProperty);
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", body.contentType);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.content);
            }
        }
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        byte[] bytes = in == null ? new byte[0] : in.readAllBytes();
        if (in != null) {
            in.close();
        }
        return new ResponseBody(conn, bytes);
    }
}
