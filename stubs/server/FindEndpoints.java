// Part of the stand-in for the app's backend server, which cannot be had here: the find tab's page
// and the groups. It keeps the groups of seed.json's "groups" (their category, members and member
// limit), the categories ("group_cats") and the hot search words ("group_hot_words"), and the
// applications to join a group that users send. It answers the find page (the works the stand-in
// keeps, a page at a time, and the groups with most members), the group list by category, the group
// search (the groups offered instead when none is found) and the hot words; handle() returns null for
// every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindEndpoints {
    private static final Pattern APPLY = Pattern.compile("/v1/group/apply/(\\w+)");
    /** Works and groups a page holds. */
    static final int PAGE = 10;

    private final Object lock;
    private final Map<Integer, JsonObject> posts;
    private final Map<Integer, JsonObject> users;
    private final Set<String> likes;    // "userId:post:id"
    private final JsonArray cats;       // [{cat_id, title}]
    private final JsonArray hotWords;
    private final JsonArray icons;      // the page's row of entry icons ("find_icons": name, logo_url, route)
    private final Map<String, JsonObject> groups = new LinkedHashMap<>();
    private final Set<String> applications = new LinkedHashSet<>();  // "userId:groupId"
    final JsonArray createApplications = new JsonArray();  // the applications to create a group (GroupEndpoints)

    public FindEndpoints(Object lock, Map<Integer, JsonObject> posts, Map<Integer, JsonObject> users, Set<String> likes, JsonObject seed) {
        this.lock = lock;
        this.posts = posts;
        this.users = users;
        this.likes = likes;
        this.cats = seed.has("group_cats") ? seed.getAsJsonArray("group_cats") : new JsonArray();
        this.hotWords = seed.has("group_hot_words") ? seed.getAsJsonArray("group_hot_words") : new JsonArray();
        this.icons = seed.has("find_icons") ? seed.getAsJsonArray("find_icons") : new JsonArray();
        if (seed.has("groups")) {
            for (JsonElement e : seed.getAsJsonArray("groups")) {
                groups.put(e.getAsJsonObject().get("group_id").getAsString(), e.getAsJsonObject().deepCopy());
            }
        }
    }

    /** The whole JSON answer for one of these paths (p: the query and form values, me: the signed-in user or null), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        synchronized (lock) {
            Matcher m;
            if (path.equals("/v11/station/find")) {
                return ok(findPage(number(p.get("page")), me)).toString();
            }
            if (path.equals("/v3/group_list")) {
                return ok(groupList(p.get("cat_id"), number(p.get("page")), me)).toString();
            }
            if (path.equals("/v1/group_search_list")) {
                return ok(search(p.getOrDefault("search_text", ""), number(p.get("start")),
                        p.containsKey("length") ? number(p.get("length")) : PAGE, me)).toString();
            }
            if (path.equals("/v1/group/recommend_text/list")) {
                JsonObject data = new JsonObject();
                data.add("text_list", hotWords.deepCopy());
                return ok(data).toString();
            }
            if ((m = APPLY.matcher(path)).matches()) {
                return apply(m.group(1), p.getOrDefault("info", ""), me).toString();
            }
            return null;
        }
    }

    // ---- the find page ----

    private JsonObject findPage(int page, Integer me) {
        JsonArray items = new JsonArray();
        JsonArray hot = new JsonArray();
        if (page == 0 && icons.size() > 0) {  // the entry icons head the first page
            JsonObject section = new JsonObject();
            section.addProperty("target_type", "new_icons");
            section.add("data", icons.deepCopy());
            items.add(section);
        }
        for (JsonObject g : byMembers()) {
            JsonObject d = new JsonObject();
            d.addProperty("id", g.get("group_id").getAsString());
            d.addProperty("name", g.get("name").getAsString());
            d.addProperty("logo_url", str(g, "icon_url"));
            d.addProperty("member_count", members(g).size());
            d.add("route", groupRoute(g));
            hot.add(d);
        }
        if (hot.size() > 0) {
            JsonObject section = new JsonObject();
            section.addProperty("target_type", "hot_groups");
            section.add("data", hot);
            items.add(section);
        }
        List<JsonObject> works = new ArrayList<>(posts.values());
        for (int i = page * PAGE; i < works.size() && i < (page + 1) * PAGE; i++) {
            items.add(findItem(works.get(i), me));
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        return data;
    }

    /** A work as a find card: a video ("video") or an album ("content"), with its maker and likes. */
    JsonObject findItem(JsonObject post, Integer me) {
        int id = post.get("id").getAsInt();
        int likeCount = 0;
        for (String l : likes) if (l.endsWith(":post:" + id)) likeCount++;
        JsonObject d = new JsonObject();
        d.addProperty("quan_id", id);
        d.addProperty("logo_url", str(post, "cover"));
        d.addProperty("desc", str(post, "title"));
        d.addProperty("liked", me != null && likes.contains(me + ":post:" + id) ? 1 : 0);
        d.addProperty("liked_count", likeCount);
        JsonObject author = users.get(post.get("user_id").getAsInt());
        if (author != null) {
            JsonObject u = new JsonObject();
            u.addProperty("id", author.get("user_id").getAsString());
            u.addProperty("name", str(author, "name"));
            u.addProperty("icon_url", str(author, "icon"));
            d.add("user", u);
        }
        JsonObject route = new JsonObject();
        route.addProperty("page", "video");
        JsonObject routeData = new JsonObject();
        routeData.addProperty("id", id);
        routeData.addProperty("place", "find");
        route.add("data", routeData);
        d.add("route", route);
        JsonObject item = new JsonObject();
        item.addProperty("target_type", "video".equals(str(post, "kind")) ? "video" : "content");
        item.add("data", d);
        return item;
    }

    // ---- groups ----

    /** A category's groups a page at a time; without a category, the first one with the categories. */
    private JsonObject groupList(String catId, int page, Integer me) {
        JsonObject data = new JsonObject();
        if (catId == null || catId.isEmpty()) {
            data.add("cats", cats.deepCopy());
            data.add("banners", new JsonArray());
            data.add("buttons", new JsonArray());
            catId = cats.size() > 0 ? cats.get(0).getAsJsonObject().get("cat_id").getAsString() : "";
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : groups.values()) {
            if (catId.equals(str(g, "cat_id"))) found.add(g);
        }
        data.add("list", items(found, page * PAGE, PAGE, page + 1, me));
        return data;
    }

    /** Groups whose name, description or a tag holds the text; none found offers the groups with most members. */
    private JsonObject search(String text, int start, int length, Integer me) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : groups.values()) {
            boolean hit = str(g, "name").contains(text) || str(g, "desc").contains(text);
            for (JsonElement t : array(g, "tags")) hit |= str(t.getAsJsonObject(), "desc").contains(text);
            if (hit) found.add(g);
        }
        JsonObject data = new JsonObject();
        data.add("list", items(found, start, length, 0, me));
        if (found.isEmpty()) {
            data.add("recommend_list", items(byMembers(), 0, 3, 0, me));
        }
        return data;
    }

    private JsonArray items(List<JsonObject> found, int from, int count, int nextPage, Integer me) {
        JsonArray list = new JsonArray();
        for (int i = from; i < found.size() && i < from + count; i++) {
            JsonObject g = found.get(i);
            String id = g.get("group_id").getAsString();
            Set<Integer> members = members(g);
            JsonObject d = new JsonObject();
            d.addProperty("group_id", id);
            d.addProperty("im_group_id", str(g, "im_group_id"));
            d.addProperty("name", str(g, "name"));
            d.addProperty("icon_url", str(g, "icon_url"));
            d.addProperty("desc", str(g, "desc"));
            d.add("tags", array(g, "tags").deepCopy());
            d.addProperty("is_member", me != null && members.contains(me));
            d.addProperty("is_apply", me != null && applications.contains(me + ":" + id));
            d.addProperty("full_flag", g.has("max_members") && members.size() >= g.get("max_members").getAsInt());
            d.addProperty("page", nextPage);
            d.add("route", groupRoute(g));
            list.add(d);
        }
        return list;
    }

    /** Keeps an application to join; a member, an applicant, one removed with black or a full group is refused. */
    private JsonObject apply(String groupId, String info, Integer me) {
        if (me == null) return error(401, "please log in", null);
        JsonObject g = groups.get(groupId);
        if (g == null) return error(404, "group not found", "群组不存在");
        if (members(g).contains(me)) return error(400, "already a member", "你已经是群成员");
        if (applications.contains(me + ":" + groupId)) return error(400, "already applied", "您的申请已提交，请耐心等待");
        for (JsonElement e : array(g, "black_ids")) {
            if (e.getAsInt() == me) return error(403, "blacklisted", "你已被移出该群，暂时不可加入");  // removed with black
        }
        if (g.has("max_members") && members(g).size() >= g.get("max_members").getAsInt()) {
            return error(400, "group full", "群组已满员,暂时不可加入");
        }
        applications.add(me + ":" + groupId);
        JsonObject application = new JsonObject();
        application.addProperty("user_id", me);
        application.addProperty("info", info);
        if (!g.has("applications")) g.add("applications", new JsonArray());
        g.getAsJsonArray("applications").add(application);
        return ok(new JsonObject());
    }

    List<JsonObject> byMembers() {
        List<JsonObject> sorted = new ArrayList<>(groups.values());
        sorted.sort((a, b) -> members(b).size() - members(a).size());
        return sorted;
    }

    /** The group with this id or IM group id, null when there is none (the IM and red packet endpoints' groups). */
    /** The group categories of the seed ([{cat_id, title}]). */
    JsonArray cats() {
        return cats;
    }

    JsonObject group(String id) {
        for (JsonObject g : groups.values()) {
            if (g.get("group_id").getAsString().equals(id) || (g.has("im_group_id") && g.get("im_group_id").getAsString().equals(id))) return g;
        }
        return null;
    }

    /** A group made from a passed application to create one. */
    void addGroup(JsonObject g) {
        groups.put(g.get("group_id").getAsString(), g);
    }

    /** The id a new group gets (one past the largest). */
    int nextGroupId() {
        int max = 0;
        for (String id : groups.keySet()) {
            try {
                max = Math.max(max, Integer.parseInt(id));
            } catch (NumberFormatException notANumber) {
                // ids that are not numbers take no part
            }
        }
        return max + 1;
    }

    /** The group of that name, or null. */
    JsonObject groupByName(String name) {
        for (JsonObject g : groups.values()) {
            if (g.has("name") && g.get("name").getAsString().equals(name)) return g;
        }
        return null;
    }

    static Set<Integer> members(JsonObject g) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (JsonElement e : array(g, "member_ids")) ids.add(e.getAsInt());
        return ids;
    }

    static JsonObject groupRoute(JsonObject g) {
        JsonObject route = new JsonObject();
        route.addProperty("page", "group_card");
        JsonObject data = new JsonObject();
        data.addProperty("group_id", g.get("group_id").getAsString());
        data.addProperty("id", g.get("group_id").getAsString());  // the general group page reads the route's id
        route.add("data", data);
        return route;
    }

    // ---- helpers ----

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int number(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o;
    }

    /** An error; errorMsg, when given, is the words the app shows (data.error_msg). */
    private static JsonObject error(int state, String msg, String errorMsg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        if (errorMsg != null) {
            JsonObject data = new JsonObject();
            data.addProperty("error_msg", errorMsg);
            o.add("data", data);
        }
        return o;
    }
}
