// Part of the stand-in for the app's backend server, which cannot be had here: the diagnostic
// logs that app.tools.CrashReporter sends through ServerApi.sendFeedbackLog (POST /v1/feedback/log,
// {"from":..., "log":...}). They are kept in order, as sent; null for every other path.
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BaseEndpoints {
    private final List<JSONObject> feedbackLogs = new ArrayList<>();

    public synchronized String handle(String path, String body) {
        if (!"/v1/feedback/log".equals(path)) {
            return null;
        }
        try {
            JSONObject log = new JSONObject(body);
            feedbackLogs.add(log);
            JSONObject out = new JSONObject();
            out.put("state", 200);
            out.put("msg", "");
            out.put("data", new JSONObject());
            return out.toString();
        } catch (JSONException e) {
            return "{\"state\":400,\"msg\":\"bad body\"}";
        }
    }
}
