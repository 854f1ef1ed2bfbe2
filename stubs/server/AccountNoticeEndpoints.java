// Part of the stand-in for the app's backend server, which cannot be had here: what the server tells a user about
// their sign-ins and their account, from what it keeps.
// - GET /user/login_history: the accounts that signed in on the asking device (the "udid" of the app's utk header),
//   the last signed in first (HistoryLoginActivity): platform "phone", the phone and its masked form, the name, the
//   icon and how many works the user published. Each answer that gives a login token (its data's atk) notes its
//   user on the request's device (signedIn).
// - GET /user/login_task_notice: the signed-in user's cash task notice after a sign-in. The server keeps no cash
//   tasks, so the notice has no route and no screen opens.
// - GET /v2/user/mine_notice: the signed-in user's unread notices (the messages sent to the user) and reminders
//   (comments on the user's works, likes of them, new followers), counted as the message tab counts them
//   (MessageEndpoints); the mine tab's dot shows while any wait.
// The last two need a signed-in user (401). handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class AccountNoticeEndpoints {
    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final Map<Integer, JsonObject> posts;
    private final Map<String, LinkedHashSet<Integer>> devices = new LinkedHashMap<>();  // udid -> users, the last signed in last

    public AccountNoticeEndpoints(Object lock, Map<Integer, JsonObject> users, Map<Integer, JsonObject> posts) {
        this.lock = lock;
        this.users = users;
        this.posts = posts;
    }

    /** The device id of the request: the "udid" of its utk header, "" when it names none. */
    public static String device(HttpExchange ex) {
        String utk = ex.getRequestHeaders().getFirst("utk");
        if (utk == null || !utk.startsWith("{")) return "";
        JsonElement udid = JsonParser.parseString(utk).getAsJsonObject().get("udid");
        return udid == null || udid.isJsonNull() ? "" : udid.getAsString();
    }

    /** Notes the account that an answer signs in (its data's atk, a token the server gave) on this device. */
    public void signedIn(String device, JsonObject answer, Map<String, Integer> tokens) {
        JsonElement data = answer.get("data");
        JsonElement atk = data != null && data.isJsonObject() ? data.getAsJsonObject().get("atk") : null;
        if (atk == null || !atk.isJsonPrimitive()) return;
        synchronized (lock) {
            Integer user = tokens.get(atk.getAsString());
            if (user == null) return;
            LinkedHashSet<Integer> list = devices.computeIfAbsent(device, k -> new LinkedHashSet<>());
            list.remove(user);
            list.add(user);
        }
    }

    public String handle(String path, Integer me, String device, MessageEndpoints messages) {
        switch (path) {
            case "/user/login_history":
                return ok(history(device));
            case "/user/login_task_notice":
                return me == null ? error(401, "请先登录") : ok(new JsonObject());
            case "/v2/user/mine_notice": {
                if (me == null) return error(401, "请先登录");
                JsonObject counts = JsonParser.parseString(messages.handle("/user/messages/new", Collections.emptyMap(), me))
                        .getAsJsonObject().getAsJsonObject("data");
                JsonObject data = new JsonObject();
                data.addProperty("notice_count", counts.get("notification_count").getAsInt());
                data.addProperty("remind_count", counts.get("comment_count").getAsInt() + counts.get("like_count").getAsInt()
                        + counts.get("new_fans_count").getAsInt());
                return ok(data);
            }
            default:
                return null;
        }
    }

    private JsonObject history(String device) {
        JsonArray list = new JsonArray();
        synchronized (lock) {
            List<Integer> seen = new ArrayList<>(devices.getOrDefault(device, new LinkedHashSet<>()));
            Collections.reverse(seen);
            for (int id : seen) {
                JsonObject u = users.get(id);
                if (u == null) continue;
                String phone = text(u, "phone");
                JsonObject h = new JsonObject();
                h.addProperty("platform", "phone");
                h.addProperty("phone", phone);
                h.addProperty("phone_str", phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone);
                h.addProperty("name", text(u, "name"));
                h.addProperty("icon_url", text(u, "icon"));
                h.addProperty("video_count", posts.values().stream().filter(p -> p.get("user_id").getAsInt() == id).count());
                list.add(h);
            }
        }
        JsonObject data = new JsonObject();
        data.add("history", list);
        return data;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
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
