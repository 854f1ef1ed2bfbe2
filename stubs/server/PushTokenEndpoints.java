// Part of the stand-in for the app's backend server, which cannot be had here: the
// device push tokens the app registers (POST /push/{getui|huawei|oppo|vivo|xiaomi|baidu}/register with
// client_id, token, reg_id or Baidu's channel_id), kept with the vendor and the signed-in user, if any, in the order
// they came. The reports the app sends are kept in order too: GET /push/getui/stat {channel, push_id, action} (a push
// shown or opened), POST /stats {base64Key: a gzipped JSON batch of the app's analytics events, base64}: the batch
// as JSON (400 when it is not one).
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushTokenEndpoints {
    private static final Pattern PUSH_REGISTER = Pattern.compile("/push/(getui|huawei|oppo|vivo|xiaomi|baidu)/register");

    private static final List<JsonObject> pushTokens = new ArrayList<>();
    static final List<JsonObject> reports = new ArrayList<>();

    public static synchronized String handle(String path, Map<String, String> params, Integer me) {
        Matcher m = PUSH_REGISTER.matcher(path);
        if (m.matches()) {
            String token = params.get("getui".equals(m.group(1)) ? "client_id" : "huawei".equals(m.group(1)) ? "token" : "baidu".equals(m.group(1)) ? "channel_id" : "reg_id");
            if (token == null || token.isEmpty()) {
                return error(400, "no token");
            }
            JsonObject kept = new JsonObject();
            kept.addProperty("vendor", m.group(1));
            kept.addProperty("token", token);
            if (me != null) {
                kept.addProperty("user", me);
            }
            pushTokens.add(kept);
            return ok(new JsonObject());
        }
        if (path.equals("/push/getui/stat")) {
            JsonObject kept = new JsonObject();
            for (String key : new String[]{"channel", "push_id", "action"}) kept.addProperty(key, params.get(key));
            reports.add(kept);
            return ok(new JsonObject());
        }
        if (path.equals("/stats")) {
            try (java.io.InputStream in = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(
                    java.util.Base64.getDecoder().decode(params.getOrDefault("base64Key", ""))))) {
                reports.add(com.google.gson.JsonParser.parseString(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject());
                return ok(new JsonObject());
            } catch (java.io.IOException | RuntimeException e) {
                return error(400, "not a stats batch");
            }
        }
        return null;
    }

    /** The push tokens registered so far, oldest first. */
    public static synchronized List<JsonObject> pushTokens() {
        return new ArrayList<>(pushTokens);
    }

    private static String ok(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o.toString();
    }

    private static String error(int state, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        return o.toString();
    }
}
