package config;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Per-client request settings that RetrofitProvider holds: the common headers that
 * HeaderInterceptor adds to each request (unless the request already has them), and a hook that
 * ResponseBodyConverter runs on each JSON answer before it is parsed.
 */
public class ApiConfig {

    /** Called with every JSON answer before parsing (for state codes such as a lapsed login). */
    public interface ResponseHandler {
        void handle(JSONObject response);
    }

    private final Map<String, String> headers = new LinkedHashMap<>();
    private ResponseHandler responseHandler;

    /** The common headers, with the client's token as it is now ("utk": TokenProvider.getToken). */
    public Map<String, String> getHeaders() {
        headers.put("utk", cn.galvivo.handler.TokenProvider.getToken());
        return headers;
    }

    public ApiConfig setHeader(String key, String value) {
        if (value == null) {
            headers.remove(key);
        } else {
            headers.put(key, value);
        }
        return this;
    }

    public void handleResponse(JSONObject response) {
        if (responseHandler != null && response != null) {
            responseHandler.handle(response);
        }
    }
}
