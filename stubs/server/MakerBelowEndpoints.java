// Part of the stand-in for the app's backend server, which cannot be had here: the
// devices the app registers at start-up (ServerApi.uploadDeviceInfo, POST /device/register, from
// app.startup.AppStartupTask). Each device is kept by its udid with what it last sent; a body
// without a udid is refused (400). Null for every other path.
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class MakerBelowEndpoints {
    private final Map<String, JSONObject> devices = new LinkedHashMap<>();

    public synchronized String handle(String path, String body) {
        if (!"/device/register".equals(path)) {
            return null;
        }
        try {
            JSONObject device = new JSONObject(body == null ? "{}" : body);
            String udid = device.optString("udid");
            if (udid.isEmpty()) {
                return "{\"state\":400,\"msg\":\"no udid\",\"data\":{}}";
            }
            devices.put(udid, device);
            JSONObject out = new JSONObject();
            out.put("state", 200);
            out.put("msg", "");
            out.put("data", new JSONObject());
            return out.toString();
        } catch (JSONException e) {
            return "{\"state\":400,\"msg\":\"bad body\",\"data\":{}}";
        }
    }
}
