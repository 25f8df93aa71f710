// Stand-ins for the two hosts the program calls, served on 127.0.0.1 and reached through the JVM's
// http.proxyHost/http.proxyPort settings (requests come in with the host's absolute URL):
// - api.labelary.com, the Labelary ZPL renderer: a plain stand-in that answers a PDF of one page per
//   label, of the label's size in inches, with each label's ^FD texts written on it.
// - the vendor's payments API (licence and trial): it always refuses.
// Usage: java hosts.StubHosts [port]   (default 8099)
package hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

public final class StubHosts {

    private static final Pattern LABEL = Pattern.compile("\\^XA.*?\\^XZ", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern FIELD = Pattern.compile("\\^FD(.*?)\\^FS", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** The ZPL of each request the Labelary stand-in has answered, in order. */
    public static final List<String> ZPL_RECEIVED = Collections.synchronizedList(new ArrayList<>());

    private StubHosts() {}

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        start(port);
        System.out.println("Stand-ins for api.labelary.com and the payments API on 127.0.0.1:" + port);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                String host = exchange.getRequestHeaders().getFirst("Host");
                if (host != null && host.startsWith("api.labelary.com")) {
                    labelary(exchange);
                } else {
                    send(exchange, 403, "application/json", "{\"error\":\"Refused\"}".getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    /** POST /v1/printers/{n}dpmm/labels/{width}x{height}/[{index}/] with the ZPL as its body. */
    private static void labelary(HttpExchange exchange) throws IOException {
        // The density segment of the path is ignored here, while Labelary renders at the given
        // dots per millimetre.
        String[] path = exchange.getRequestURI().getPath().split("/");
        String[] size = path[5].split("x");
        float width = Float.parseFloat(size[0]);
        float height = Float.parseFloat(size[1]);
        if (width < 0.001f || width > 15 || height < 0.001f || height > 15) {
            send(exchange, 400, "text/plain", "ERROR: Invalid label size".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String zpl = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        ZPL_RECEIVED.add(zpl);
        List<String> labels = new ArrayList<>();
        for (Matcher m = LABEL.matcher(zpl); m.find(); ) {
            labels.add(m.group());
        }
        if (labels.size() > 50) {
            send(exchange, 413, "text/plain", "ERROR: Maximum label count (50) exceeded".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.length > 6 && !path[6].isEmpty()) {
            labels = labels.subList(Integer.parseInt(path[6]), Integer.parseInt(path[6]) + 1);
        }
        // Always answers with a PDF, whereas Labelary sends a PDF only when the request accepts
        // application/pdf, and a PNG otherwise.
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (String label : labels) {
                PDPage page = new PDPage(new PDRectangle(width * 72, height * 72));
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(PDType1Font.HELVETICA, 10);
                    cs.newLineAtOffset(10, height * 72 - 20);
                    // Only the ^FD texts are written, as plain lines of text, whereas Labelary
                    // draws the whole label, graphics and barcodes included.
                    for (Matcher m = FIELD.matcher(label); m.find(); ) {
                        cs.showText(m.group(1).replaceAll("[^\\x20-\\x7E]", "?"));
                        cs.newLineAtOffset(0, -14);
                    }
                    cs.endText();
                }
            }
            doc.save(out);
            exchange.getResponseHeaders().add("X-Total-Count", String.valueOf(labels.size()));
            send(exchange, 200, "application/pdf", out.toByteArray());
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
