// Part of the stand-in for the app's backend server, which cannot be had here: the user info
// screens' endpoints. GET /v1/user/{id}/detail answers a user's profile as kept (name,
// icon, signature or the server's default one, location, gender, birthday, introduction,
// profession, the tags the user picked, photos, the head pendants the user may wear and the one
// worn, from HeadPendantEndpoints) with how many basic and personal fields are filled;
// POST /v1/user/update_info keeps what the signed-in user sends of these fields (an empty name is
// refused, and a pendant the user may not wear), POST /v1/user/update_photos the user's photo
// list. handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserInfoEndpoints {
    static final String DEFAULT_SIGNATURE = "这个人很懒，什么都没有留下";
    private static final Pattern DETAIL = Pattern.compile("/v1/user/(\\d+)/detail");
    private static final String[] TEXT_FIELDS = {"name", "icon", "large_icon", "signature", "location", "gender",
            "birthday", "personal_profile", "profession"};

    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final HeadPendantEndpoints pendants;  // the head pendants a user may wear

    public UserInfoEndpoints(Object lock, Map<Integer, JsonObject> users, HeadPendantEndpoints pendants) {
        this.lock = lock;
        this.users = users;
        this.pendants = pendants;
    }

    /** The whole JSON answer for one of these paths (me: the signed-in user or null), else null. */
    public String handle(String path, String body, Integer me) {
        synchronized (lock) {
            Matcher m = DETAIL.matcher(path);
            if (m.matches()) {
                return detail(Integer.parseInt(m.group(1))).toString();
            }
            if (path.equals("/v1/user/update_info")) {
                return update(body, me).toString();
            }
            if (path.equals("/v1/user/update_photos")) {
                if (me == null || !users.containsKey(me)) return error(401, "please log in").toString();
                JsonElement photos = json(body).get("photos");
                users.get(me).add("photos", photos != null && photos.isJsonArray() ? photos : new JsonArray());
                return ok(new JsonObject()).toString();
            }
            return null;
        }
    }

    private JsonObject detail(int userId) {
        JsonObject u = users.get(userId);
        if (u == null) return error(404, "user not found");
        JsonObject r = new JsonObject();
        r.addProperty("id", userId);
        r.addProperty("name", text(u, "name"));
        r.addProperty("icon", text(u, "icon"));
        r.addProperty("icon_url", text(u, "icon"));
        r.addProperty("largeIcon", text(u, "large_icon"));
        String signature = text(u, "signature");
        r.addProperty("is_default_signature", signature.isEmpty());
        r.addProperty("signature", signature.isEmpty() ? DEFAULT_SIGNATURE : signature);
        r.addProperty("location", text(u, "location"));
        r.addProperty("gender", text(u, "gender"));
        r.addProperty("age_zone", u.has("age_zone") ? u.get("age_zone").getAsInt() : 0);
        String birthday = text(u, "birthday");
        r.addProperty("user_birthday", birthday);
        String[] ymd = birthday.split("-");
        if (ymd.length == 3) {
            JsonObject b = new JsonObject();
            b.addProperty("s", birthday);
            b.addProperty("y", Integer.parseInt(ymd[0]));
            b.addProperty("m", Integer.parseInt(ymd[1]));
            b.addProperty("d", Integer.parseInt(ymd[2]));
            r.add("birthday", b);
        }
        r.addProperty("personal_profile", text(u, "personal_profile"));
        r.addProperty("profession", text(u, "profession"));
        r.add("tags_v2", u.has("tags") ? u.get("tags").deepCopy() : new JsonArray());
        JsonArray photos = new JsonArray();
        if (u.has("photos")) {
            for (JsonElement e : u.getAsJsonArray("photos")) {
                JsonObject p = new JsonObject();
                p.addProperty("photo_url", text(e.getAsJsonObject(), "photo_path"));
                p.addProperty("logo_url", text(e.getAsJsonObject(), "logo_path"));
                photos.add(p);
            }
        }
        r.add("photos", photos);
        r.add("pendants", pendants.wearable(u));
        if (pendants.worn(u) != null) r.add("selected_pendant", pendants.worn(u));
        int basic = 0;
        for (String f : new String[]{"name", "icon", "birthday", "gender", "signature", "location"}) {
            if (!text(u, f).isEmpty()) basic++;
        }
        if (u.has("tags") && u.getAsJsonArray("tags").size() > 0) basic++;
        r.addProperty("base_complete_count", basic);
        r.addProperty("base_total_count", 7);
        r.addProperty("person_complete_count", (text(u, "personal_profile").isEmpty() ? 0 : 1) + (text(u, "profession").isEmpty() ? 0 : 1));
        r.addProperty("person_total_count", 2);
        r.addProperty("registration_time", text(u, "registration_time"));
        r.addProperty("vip", u.has("vip") ? u.get("vip").getAsInt() : 0);
        return ok(r);
    }

    private JsonObject update(String body, Integer me) {
        if (me == null || !users.containsKey(me)) return error(401, "please log in");
        JsonObject sent = json(body);
        if (sent.has("name") && !sent.get("name").isJsonNull() && sent.get("name").getAsString().trim().isEmpty()) {
            return error(400, "昵称不能为空");
        }
        JsonObject u = users.get(me);
        String refused = pendants.refuse(u, sent);
        if (refused != null) return error(403, refused);
        pendants.keep(u, sent);
        for (String f : TEXT_FIELDS) {
            if (sent.has(f) && !sent.get(f).isJsonNull()) u.addProperty(f, sent.get(f).getAsString());
        }
        if (sent.has("age_zone") && !sent.get("age_zone").isJsonNull()) u.addProperty("age_zone", sent.get("age_zone").getAsInt());
        return ok(new JsonObject());
    }

    private static JsonObject json(String body) {
        return body != null && body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o;
    }

    private static JsonObject error(int state, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        return o;
    }
}
