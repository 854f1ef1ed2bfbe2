// Part of the stand-in for the app's backend server, which cannot be had here: a host's identity
// application. POST /v2/user/bind_ID_Card (LiveHostAuthActivity) takes the urls of the
// uploaded ID card front, back and half-body photos, the place the application was made from
// (live, withdraw) and the storage; it is kept on the signed-in user ("host_auth", each new one
// replacing the last) and accepted when all three photos were sent, else refused and not kept.
// GET /live/auth_anchor/task_detail (LiveCertificationAnchorLiveHistoryActivity): the signed-in
// certified host's task records (seed.json's "anchor_task_records", each with its user_id), a page
// of "length" from the offset "start", oldest first.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class LiveHostAuthEndpoints {
    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final JsonArray taskRecords;

    public LiveHostAuthEndpoints(Object lock, Map<Integer, JsonObject> users, JsonObject seed) {
        this.lock = lock;
        this.users = users;
        this.taskRecords = seed.has("anchor_task_records") ? seed.getAsJsonArray("anchor_task_records") : new JsonArray();
    }

    public String handle(String path, Map<String, String> p, Integer me) {
        if (path.equals("/live/auth_anchor/task_detail")) return taskDetail(p, me);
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

    private String taskDetail(Map<String, String> p, Integer me) {
        if (me == null) return error(401, "please log in");
        int start = number(p.get("start"), 0);
        int length = number(p.get("length"), 20);
        JsonArray list = new JsonArray();
        int seen = 0;
        for (JsonElement e : taskRecords) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("user_id").getAsInt() != me) continue;
            if (seen++ < start) continue;
            if (list.size() == length) break;
            JsonObject shown = r.deepCopy();
            shown.remove("user_id");
            list.add(shown);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer.toString();
    }

    private static int number(String s, int dflt) {
        try {
            return s == null ? dflt : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return dflt;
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
