// Part of the stand-in for the app's backend server, which cannot be had here: the mine tab's
// endpoints. The users recommended to follow (every user the stand-in keeps but the asker and
// those the asker follows already), the tags a user can pick (from seed.json's "user_tags")
// and the tags a user picked, kept on the user so the user's info carries them; a user's followers,
// followings and the users who liked the user's works, a page at a time; who may send the user
// private messages, kept on the user. handle() answers
// these paths for the user of the request's login token and returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MineEndpoints {
    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final Set<String> follows;   // "userId:targetId"
    private final JsonArray tags;        // [{id, name}]
    private final Map<Integer, JsonObject> posts;
    private final Set<String> likes;     // "userId:kind:id"

    private static final Pattern USER_PAGE = Pattern.compile("/v1/user/(\\d+)/user_page/info");
    private static final Pattern USER_LIST = Pattern.compile("/v3/user/(\\d+)/(followers|followings)|/user/(\\d+)/(likers)");

    public MineEndpoints(Object lock, Map<Integer, JsonObject> users, Set<String> follows, JsonArray tags,
                         Map<Integer, JsonObject> posts, Set<String> likes) {
        this.lock = lock;
        this.users = users;
        this.follows = follows;
        this.tags = tags;
        this.posts = posts;
        this.likes = likes;
    }

    /** 0 not following, 1 following, 2 following each other. */
    public static int followState(Set<String> follows, int me, int target) {
        if (!follows.contains(me + ":" + target)) return 0;
        return follows.contains(target + ":" + me) ? 2 : 1;
    }

    /** The whole JSON answer for one of these paths (me: the signed-in user or null), else null. */
    public String handle(String path, String body, Map<String, String> params, Integer me) {
        synchronized (lock) {
            Matcher m = USER_LIST.matcher(path);
            if (m.matches()) {
                boolean v3 = m.group(1) != null;
                return userList(Integer.parseInt(v3 ? m.group(1) : m.group(3)), v3 ? m.group(2) : m.group(4), params, me).toString();
            }
            if ((m = USER_PAGE.matcher(path)).matches()) {
                return userPage(Integer.parseInt(m.group(1)), me).toString();
            }
            if (path.equals("/user/recommend_for_new_user")) {
                return recommend(me).toString();
            }
            if (path.equals("/v3/user/tag_list")) {
                JsonObject data = new JsonObject();
                data.add("tags", tags.deepCopy());
                return ok(data).toString();
            }
            if (path.equals("/v2/user/edit_tags")) {
                return editTags(body, me).toString();
            }
            if (path.equals("/v1/user/access_level")) {  // who may send the user private messages
                if (me == null) return error(401, "please log in").toString();
                JsonElement level = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject().get("level") : null;
                if (level == null) return error(400, "level missing").toString();
                users.get(me).add("access_level", level);
                return ok(new JsonObject()).toString();
            }
            return null;
        }
    }

    /** The user page's header: the user as kept, the follow counts, likes on the user's works and the asker's follow state. */
    private JsonObject userPage(int userId, Integer me) {
        JsonObject u = users.get(userId);
        if (u == null) return error(404, "user not found");
        JsonObject r = new JsonObject();
        r.addProperty("id", userId);
        r.addProperty("name", u.has("name") ? u.get("name").getAsString() : "");
        r.addProperty("icon_url", u.has("icon") ? u.get("icon").getAsString() : "");
        r.addProperty("signature", u.has("signature") ? u.get("signature").getAsString() : "");
        long followers = 0, followings = 0, liked = 0;
        for (String f : follows) {
            String[] k = f.split(":");
            if (Integer.parseInt(k[1]) == userId) followers++;
            if (Integer.parseInt(k[0]) == userId) followings++;
        }
        for (String like : likes) {
            String[] k = like.split(":");
            JsonObject post = k[1].equals("post") ? posts.get(Integer.parseInt(k[2])) : null;
            if (post != null && post.get("user_id").getAsInt() == userId) liked++;
        }
        r.addProperty("followers_count", followers);
        r.addProperty("followings_count", followings);
        r.addProperty("like_count", liked);
        r.addProperty("follow_state", me == null ? 0 : followState(follows, me, userId));
        if (me != null && me != userId) {  // the header's 私信 opens the chat with the user
            JsonObject chat = new JsonObject();
            chat.addProperty("id", userId);
            chat.addProperty("name", r.get("name").getAsString());
            chat.addProperty("icon", r.get("icon_url").getAsString());
            JsonObject route = new JsonObject();
            route.addProperty("page", "chat");
            route.add("data", chat);
            r.add("chat_route", route);
        }
        return ok(r);
    }

    private JsonObject recommend(Integer me) {
        if (me == null) return error(401, "please log in");
        JsonArray list = new JsonArray();
        for (JsonObject u : users.values()) {
            int id = u.get("user_id").getAsInt();
            if (id == me || follows.contains(me + ":" + id)) continue;  // not those already followed
            JsonObject r = new JsonObject();
            r.addProperty("id", id);
            r.addProperty("name", u.has("name") ? u.get("name").getAsString() : "");
            r.addProperty("icon_url", u.has("icon") ? u.get("icon").getAsString() : "");
            r.addProperty("vip", u.has("vip") ? u.get("vip").getAsInt() : 0);
            r.addProperty("follow_state", followState(follows, me, id));
            list.add(r);
        }
        JsonObject group = new JsonObject();
        group.addProperty("desc", "为你推荐");
        group.add("users", list);
        JsonArray groups = new JsonArray();
        if (list.size() > 0) groups.add(group);
        JsonObject data = new JsonObject();
        data.add("recommend", groups);
        return ok(data);
    }

    /**
     * One of the user's lists, {total, users[]}, each user as the lists show it, with the asker's
     * follow state and its place in the list as seq; "length" users after the one of "seq".
     */
    private JsonObject userList(int userId, String kind, Map<String, String> params, Integer me) {
        if (!users.containsKey(userId)) return error(404, "user not found");
        Set<Integer> ids = new LinkedHashSet<>();
        if (kind.equals("likers")) {
            for (String like : likes) {  // "userId:post:postId" on one of the user's works
                String[] k = like.split(":");
                JsonObject post = k[1].equals("post") ? posts.get(Integer.parseInt(k[2])) : null;
                if (post != null && post.get("user_id").getAsInt() == userId) ids.add(Integer.parseInt(k[0]));
            }
        } else {
            for (String f : follows) {
                String[] k = f.split(":");
                if (kind.equals("followings") && Integer.parseInt(k[0]) == userId) ids.add(Integer.parseInt(k[1]));
                if (kind.equals("followers") && Integer.parseInt(k[1]) == userId) ids.add(Integer.parseInt(k[0]));
            }
        }
        List<Integer> list = new ArrayList<>(ids);
        int from = params.containsKey("seq") ? Integer.parseInt(params.get("seq")) + 1 : 0;
        int length = Integer.parseInt(params.getOrDefault("length", "20"));
        JsonArray page = new JsonArray();
        for (int i = from; i < list.size() && page.size() < length; i++) {
            JsonObject u = users.get(list.get(i));
            if (u == null) continue;
            int id = list.get(i);
            JsonObject r = new JsonObject();
            r.addProperty("id", String.valueOf(id));
            r.addProperty("name", u.has("name") ? u.get("name").getAsString() : "");
            r.addProperty("icon_url", u.has("icon") ? u.get("icon").getAsString() : "");
            r.addProperty("vip", u.has("vip") ? u.get("vip").getAsInt() : 0);
            if (u.has("gender")) r.addProperty("gender", u.get("gender").getAsString());
            if (u.has("signature")) r.addProperty("summary", u.get("signature").getAsString());
            if (me != null) r.addProperty("follow_state", followState(follows, me, id));
            r.addProperty("seq", String.valueOf(i));
            page.add(r);
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", list.size());
        data.add("users", page);
        return ok(data);
    }

    /** Keeps the picked tags (those of the catalogue) on the user, in the catalogue's order. */
    private JsonObject editTags(String body, Integer me) {
        if (me == null) return error(401, "please log in");
        JsonObject user = users.get(me);
        if (user == null) return error(404, "user not found");
        JsonArray picked = new JsonArray();
        JsonElement ids = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject().get("tag_ids") : null;
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement tag : tags) {
                if (ids.getAsJsonArray().contains(tag.getAsJsonObject().get("id"))) picked.add(tag.deepCopy());
            }
        }
        user.add("tags", picked);
        return ok(new JsonObject());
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
