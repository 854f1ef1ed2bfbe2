// Part of the stand-in for the app's backend server, which cannot be had here: a
// recommendation popup acted on.
// - POST /v2/user/new_recommend/action (kind, info): the signed-in user (or none) took the popup's
//   offer (AlbumRecommendActivity's 做相册, LiveAlbumRecommendDialog's button); it is kept, in order,
//   with the user, the kind and the info, and answered with an empty ok.
// The home topic tab reads GET /topic/base_info/list, which TopicEndpoints answers.
// handle() returns null for every other path.
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class RecommendActionEndpoints {
    private static final Map<BackendStandIn, RecommendActionEndpoints> BY_SERVER = new WeakHashMap<>();

    /** This server's recommendation actions, made with its first request. */
    public static synchronized RecommendActionEndpoints of(BackendStandIn server) {
        return BY_SERVER.computeIfAbsent(server, s -> new RecommendActionEndpoints());
    }

    /** One action taken on a recommendation popup. */
    public static class Action {
        public final Integer userId;
        public final String kind;
        public final String info;

        Action(Integer userId, String kind, String info) {
            this.userId = userId;
            this.kind = kind;
            this.info = info;
        }
    }

    private final List<Action> actions = new ArrayList<>();

    public synchronized List<Action> actions() {
        return new ArrayList<>(actions);
    }

    public synchronized String handle(String path, Map<String, String> p, Integer me) {
        if (!path.equals("/v2/user/new_recommend/action")) {
            return null;
        }
        actions.add(new Action(me, p.get("kind"), p.get("info")));
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.addProperty("msg", "ok");
        answer.add("data", new JsonObject());
        return answer.toString();
    }
}
