/*
 * Sends the trial request to the payments service as a JSON POST holding the app id and the wanted
 * end date, and returns the parsed JSON answer. prueba only prepares the body; nothing goes over
 * the network until the returned HttpCall is run.
 */
package zaldetra.apirest;

import httpcli.HttpCall;
import httpcli.HttpRequest;
import httpcli.RequestBody;
import httpcli.ResponseBody;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import juno.text.Formats;

import org.json.JSONObject;

import zaldetra.config.Conf;

/**
 * The vendor's payments API, which grants the trial.
 */
public final class ApiPayments {

    private static final ApiPayments INSTANCE = new ApiPayments();

    private ApiPayments() {}

    public static ApiPayments get() {
        return INSTANCE;
    }

    /**
     * Asks for a trial of this program ending on fecha. The answer, {"message":{"fecha":"yyyy-MM-dd"}},
     * holds the end date granted; a refusal throws.
     */
    public HttpCall<JSONObject> prueba(Date fecha) {
        // The body is built when prueba is called, so the date formatted is the one passed then,
        // not the time the call later runs.
        JSONObject body = new JSONObject()
            .put("app", Conf.APP_ID)
            .put("fecha", Formats.datef("yyyy-MM-dd").format(fecha));
        return () -> {
            HttpRequest request = new HttpRequest("POST", Conf.API_PAYMENTS + "prueba",
                RequestBody.create("application/json", body.toString()));
            request.addHeader("Accept", "application/json");
            try (ResponseBody response = request.execute()) {
                String text = new String(response.bytes(), StandardCharsets.UTF_8);
                // Any code other than 200 throws with the response text attached, so the caller
                // sees the reason for a refusal.
                if (response.code != 200) {
                    throw new Exception("Payments API, response code: " + response.code + ", " + text);
                }
                return new JSONObject(text);
            }
        };
    }
}
