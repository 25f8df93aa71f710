// Stand-in for the httpcli library's RequestBody, which no registry serves: only the members this program calls.
package httpcli;

import java.nio.charset.StandardCharsets;

public class RequestBody {

    final String contentType;
    final byte[] content;

    private RequestBody(String contentType, byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }

    public static RequestBody create(String contentType, String content) {
        return new RequestBody(contentType, content.getBytes(StandardCharsets.UTF_8));
    }
}
