// Part of the stand-in for the app's backend server, which cannot be had here: a user's post
// bars (ShareToMyPostActivity), answered from the post bars PostBarEndpoints holds.
// - GET /v2/user/{user_id}/posts: data {posts: [...]}, the bars the user is a member of (creator,
//   manager or member), each as the post bar page reads one.
// - POST /post/create (kind, name, info): a new bar of the signed-in user (its creator), held with the
//   others; data {id}. 401 signed out, 400 a blank name.
// Other paths answer null so the router goes on.
package server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserPostBarEndpoints {
    private static final Pattern USER_POSTS = Pattern.compile("/v2/user/(\\d+)/posts");
    private final PostBarEndpoints postBars;

    public UserPostBarEndpoints(PostBarEndpoints postBars) {
        this.postBars = postBars;
    }

    /** The whole JSON answer for one of these paths (p: the query or form values; me: the signed-in user or null), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        Matcher m = USER_POSTS.matcher(path);
        if (m.matches()) {
            JsonObject data = new JsonObject();
            data.add("posts", postBars.barsOf(Integer.parseInt(m.group(1))));
            return ok(data);
        }
        if ("/post/create".equals(path)) {
            if (me == null) return error(401, "login required");
            String name = p.get("name");
            if (name == null || name.trim().isEmpty()) return error(400, "name required");
            JsonObject bar = new JsonObject();
            bar.addProperty("user_id", me);
            bar.addProperty("name", name.trim());
            bar.addProperty("info", p.getOrDefault("info", ""));
            bar.addProperty("kind", p.getOrDefault("kind", "post"));
            JsonObject data = new JsonObject();
            data.addProperty("id", postBars.add(bar));
            return ok(data);
        }
        return null;
    }

    private static String error(int state, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", state);
        answer.addProperty("msg", msg);
        return answer.toString();
    }

    private static String ok(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer.toString();
    }
}
