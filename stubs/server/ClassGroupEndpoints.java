// Part of the stand-in for the app's backend server, which cannot be had here: a user's class groups
// (MyGroupClassFragment).
// GET /v2/group/{user_id}/groups {start, length, kind, share_kind}: with kind "class", a page of the class groups
//   (seed.json's "class_groups") the user is a member of, as data {group: [{group_id, title, desc, logo_url,
//   share_forbid}]}. handle() returns null for every other path and kind.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClassGroupEndpoints {
    private static final Pattern USER_GROUPS = Pattern.compile("/v2/group/(\\d+)/groups");
    private final JsonArray classGroups;

    public ClassGroupEndpoints(JsonObject seed) {
        classGroups = seed.has("class_groups") ? seed.getAsJsonArray("class_groups") : new JsonArray();
    }

    /** The whole JSON answer for one of these paths (p: the query values; me: the signed-in user or null), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        Matcher m = USER_GROUPS.matcher(path);
        if (!m.matches() || !"class".equals(p.get("kind"))) return null;
        int userId = Integer.parseInt(m.group(1));
        int start = number(p.get("start"), 0);
        int length = number(p.get("length"), 20);
        JsonArray page = new JsonArray();
        int index = 0;
        synchronized (classGroups) {
            for (JsonElement e : classGroups) {
                JsonObject g = e.getAsJsonObject();
                if (!g.getAsJsonArray("member_ids").contains(new JsonPrimitive(userId))) continue;
                if (index++ < start || page.size() >= length) continue;
                JsonObject row = new JsonObject();
                for (String key : new String[]{"group_id", "title", "desc", "logo_url", "share_forbid"}) {
                    if (g.has(key)) row.add(key, g.get(key));
                }
                row.addProperty("kind", 2);
                page.add(row);
            }
        }
        JsonObject data = new JsonObject();
        data.add("group", page);
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.add("data", data);
        return o.toString();
    }

    private static int number(String s, int orElse) {
        try {
            return s == null ? orElse : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return orElse;
        }
    }
}
