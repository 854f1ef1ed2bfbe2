// Part of the stand-in for the app's backend server, which cannot be had here: a host's identity
// application (live19s). POST /v2/user/bind_ID_Card (LiveHostAuthActivity) takes the urls of the
// uploaded ID card front, back and half-body photos, the place the application was made from
// (live, withdraw) and the storage; it is kept on the signed-in user ("host_auth", each new one
// replacing the last) and accepted when all three photos were sent, else refused and not kept.
package server;

import com.google.gson.JsonObject;

import java.util.Map;

public class Live19sEndpoints {
    private final Object lock;
    private final Map<Integer, JsonObject> users;

    public Live19sEndpoints(Object lock, Map<Integer, JsonObject> users) {
        this.lock = lock;
        this.users = users;
    }

    public String handle(String path, Map<String, String> p, Integer me) {
        if (!path.equals("/v2/user/bind_ID_Card")) return null;
        if (me == null) return error(401, "please log in");
        synchronized (lock) {
            JsonObject user = users.get(me);
            if (user == null) return error(401, "please log in");
            JsonObject apply = new JsonObject();
            for (String f : new String[]{"id_front_url", "id_behind_url", "half_body_url"}) {
                String url = p.get(f);
                if (url == null || url.isEmpty()) return error(400, "请上传完整的证件照片");
                apply.addProperty(f, url);
            }
            apply.addProperty("place", p.get("place"));
            apply.addProperty("storage", p.get("storage"));
            user.add("host_auth", apply);
            JsonObject answer = new JsonObject();
            answer.addProperty("state", 200);
            answer.addProperty("msg", "ok");
            answer.addProperty("data", "ok");
            return answer.toString();
        }
    }

    /** The application the user sent last, or null. */
    public JsonObject application(int userId) {
        synchronized (lock) {
            JsonObject user = users.get(userId);
            return user == null || !user.has("host_auth") ? null : user.getAsJsonObject("host_auth").deepCopy();
        }
    }

    private static String error(int state, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", state);
        answer.addProperty("msg", msg);
        return answer.toString();
    }
}
