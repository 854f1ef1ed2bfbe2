// Part of the stand-in for the app's backend server, which cannot be had here: the paths of the older
// mine-tab lists. GET /user/{id}/liked_videos: the works the user liked (the likes the
// stand-in keeps as "userId:post:id"), the newest like first, as the older list reads a work (id, name,
// logo, seq, tags, user_id, user_name, user_icon); "seq" asks for the likes after that one, "count" of them.
// GET /user/{id}/videos and /albums: the works of that kind the user posted, the newest first (the
// mine tab's 我的分享), in the same form. handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserVideoListEndpoints {
    private static final Pattern LIKED = Pattern.compile("/user/(\\d+)/liked_videos");
    private static final Pattern SHARED = Pattern.compile("/user/(\\d+)/(videos|albums)");
    private final Map<Integer, JsonObject> users;
    private final Map<Integer, JsonObject> posts;
    private final Set<String> likes;

    public UserVideoListEndpoints(Map<Integer, JsonObject> users, Map<Integer, JsonObject> posts, Set<String> likes) {
        this.users = users;
        this.posts = posts;
        this.likes = likes;
    }

    public String handle(String path, Map<String, String> p) {
        Matcher m = LIKED.matcher(path);
        boolean shared = false;
        String kind = "video";
        if (!m.matches()) {
            m = SHARED.matcher(path);
            if (!m.matches()) return null;
            shared = true;
            kind = m.group(2).equals("albums") ? "album" : "video";
        }
        int user = Integer.parseInt(m.group(1));
        if (!users.containsKey(user)) return error(404, "no such user");
        List<Integer> ids = new ArrayList<>();  // oldest first
        if (shared) {
            for (JsonObject post : posts.values()) {
                if (post.get("user_id").getAsInt() == user) ids.add(post.get("id").getAsInt());
            }
        } else {
            for (String l : likes) {
                if (l.startsWith(user + ":post:")) ids.add(Integer.parseInt(l.substring(l.lastIndexOf(':') + 1)));
            }
        }
        int after = intParam(p, "seq", 0);
        int count = intParam(p, "count", 20);
        JsonArray list = new JsonArray();
        for (int i = ids.size() - 1; i >= 0 && list.size() < count; i--) {
            int seq = i + 1;
            if (after > 0 && seq >= after) continue;
            JsonObject post = posts.get(ids.get(i));
            if (post == null || !kind.equals(post.get("kind").getAsString())) continue;
            JsonObject v = new JsonObject();
            v.addProperty("id", post.get("id").getAsInt());
            v.addProperty("name", post.get("title").getAsString());
            if (post.has("cover")) v.addProperty("logo", post.get("cover").getAsString());
            v.addProperty("seq", String.valueOf(seq));
            v.add("tags", post.has("tags") ? post.get("tags") : new JsonArray());  // the list names a work by its first tag
            v.addProperty("user_id", post.get("user_id").getAsInt());
            JsonObject author = users.get(post.get("user_id").getAsInt());
            if (author != null && author.has("icon")) v.addProperty("user_icon", author.get("icon").getAsString());
            if (author != null) v.addProperty("user_name", author.get("name").getAsString());
            list.add(v);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.addProperty("msg", "ok");
        answer.add("data", list);
        return answer.toString();
    }

    private static int intParam(Map<String, String> p, String name, int dflt) {
        try {
            return Integer.parseInt(p.getOrDefault(name, String.valueOf(dflt)));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String error(int state, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", state);
        answer.addProperty("msg", msg);
        return answer.toString();
    }
}
