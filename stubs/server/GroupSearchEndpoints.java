// Part of the stand-in for the app's backend server, which cannot be had here: the older
// screens' paths. The group search of the search pages (POST /search/group: kw, start, length;
// SearchResultGroupFragment through ApiHandler.searchGroups): the groups FindEndpoints keeps whose
// name, info or a tag's word holds the word, most members first, "length" of them from the
// "start"-th, each in the group list's form (as /v1/group/interest answers it: title, info, logo,
// the signed-in user's role in it, its tags' words and the route that opens it). An empty word
// finds none. handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupSearchEndpoints {
    private final Object lock;
    private final FindEndpoints find;

    public GroupSearchEndpoints(Object lock, FindEndpoints find) {
        this.lock = lock;
        this.find = find;
    }

    /** The whole JSON answer for one of these paths (p: the request's values, me: the signed-in user or null), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        if (path.equals("/search/group")) return searchGroups(p, me);
        return null;
    }

    private String searchGroups(Map<String, String> p, Integer me) {
        String word = p.getOrDefault("kw", "").trim();
        int start = number(p.get("start"), 0);
        int length = number(p.get("length"), 20);
        JsonArray groups = new JsonArray();
        synchronized (lock) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject g : find.byMembers()) {
                if (!word.isEmpty() && holds(g, word)) found.add(g);
            }
            for (int i = start; i < found.size() && i < start + length; i++) {
                JsonObject g = found.get(i);
                JsonObject d = new JsonObject();
                d.addProperty("group_id", g.get("group_id").getAsString());
                d.addProperty("title", g.get("name").getAsString());
                if (g.has("desc")) d.addProperty("desc", g.get("desc").getAsString());
                d.addProperty("logo_url", g.has("icon_url") ? g.get("icon_url").getAsString() : "");
                d.addProperty("kind", 1);
                d.addProperty("role", role(g, me));
                JsonArray tags = new JsonArray();
                for (JsonElement t : tags(g)) tags.add(t.getAsJsonObject().get("desc").getAsString());
                d.add("tag", tags);
                d.add("group_route", FindEndpoints.groupRoute(g));
                d.add("icon_route", FindEndpoints.groupRoute(g));
                groups.add(d);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.add("data", groups);
        return answer.toString();
    }

    private static boolean holds(JsonObject g, String word) {
        if (g.get("name").getAsString().contains(word)) return true;
        if (g.has("desc") && g.get("desc").getAsString().contains(word)) return true;
        for (JsonElement t : tags(g)) {
            if (t.getAsJsonObject().get("desc").getAsString().contains(word)) return true;
        }
        return false;
    }

    private static JsonArray tags(JsonObject g) {
        return g.has("tags") ? g.getAsJsonArray("tags") : new JsonArray();
    }

    /** 0 owner, 1 admin, 2 member, 3 none (as GroupMemberEndpoints counts it). */
    private static int role(JsonObject g, Integer me) {
        if (me == null) return 3;
        if (g.has("owner_id") && g.get("owner_id").getAsInt() == me) return 0;
        if (g.has("admin_ids")) {
            for (JsonElement a : g.getAsJsonArray("admin_ids")) if (a.getAsInt() == me) return 1;
        }
        return FindEndpoints.members(g).contains(me) ? 2 : 3;
    }

    private static int number(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
