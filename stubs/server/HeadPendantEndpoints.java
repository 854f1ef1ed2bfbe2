// Part of the stand-in for the app's backend server, which cannot be had here: the head pendants.
// The pendants come from seed.json ("head_pendants": id, name, icon, description, and
// whether only VIP members may wear one). A user may wear the pendants that need no VIP, and the
// VIP ones while the user has VIP on (PayEndpoints turns it on when an order is paid). The user
// info screen's profile (UserInfoEndpoints, GET /v1/user/{id}/detail) lists the pendants the user
// may wear and the one worn; its edit (POST /v1/user/update_info) wears the sent pendant_id, takes
// a null one off, and is refused for a pendant the user may not wear.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class HeadPendantEndpoints {
    private final Map<Integer, JsonObject> users;
    private final JsonArray pendants;

    public HeadPendantEndpoints(Map<Integer, JsonObject> users, JsonArray pendants) {
        this.users = users;
        this.pendants = pendants;
    }

    private static boolean vip(JsonObject user) {
        return user.has("vip") && user.get("vip").getAsInt() == 1;
    }

    private static JsonObject shown(JsonObject pendant) {
        JsonObject p = new JsonObject();
        for (String f : new String[]{"id", "name", "icon_url", "desc"}) p.add(f, pendant.get(f));
        return p;
    }

    private JsonObject find(String id) {
        for (JsonElement e : pendants) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private boolean mayWear(JsonObject user, JsonObject pendant) {
        return pendant != null && (!pendant.get("vip").getAsBoolean() || vip(user));
    }

    /** The pendants the user may wear, as the profile lists them. */
    public JsonArray wearable(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonElement e : pendants) {
            if (mayWear(user, e.getAsJsonObject())) list.add(shown(e.getAsJsonObject()));
        }
        return list;
    }

    /** The pendant the user wears (while the user may still wear it), else null. */
    public JsonObject worn(JsonObject user) {
        if (!user.has("pendant_id")) return null;
        JsonObject p = find(user.get("pendant_id").getAsString());
        return mayWear(user, p) ? shown(p) : null;
    }

    /**
     * Takes the pendant_id of a profile edit: null if the edit may go on (a null pendant_id takes
     * the pendant off), else why it is refused. Call before any field of the edit is kept.
     */
    public String refuse(JsonObject user, JsonObject sent) {
        if (!sent.has("pendant_id")) return null;
        if (sent.get("pendant_id").isJsonNull() || sent.get("pendant_id").getAsString().isEmpty()) {
            return null;
        }
        JsonObject p = find(sent.get("pendant_id").getAsString());
        if (p == null) return "头饰不存在";
        return mayWear(user, p) ? null : "开通VIP会员才能佩戴该头饰";
    }

    /** Keeps the edit's pendant: wears the sent one, or takes it off for a null one. */
    public void keep(JsonObject user, JsonObject sent) {
        if (!sent.has("pendant_id")) return;
        if (sent.get("pendant_id").isJsonNull() || sent.get("pendant_id").getAsString().isEmpty()) {
            user.remove("pendant_id");
        } else {
            user.addProperty("pendant_id", sent.get("pendant_id").getAsString());
        }
    }
}
