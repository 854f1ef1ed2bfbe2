// Part of the stand-in for the app's backend server, which cannot be had here: a people
// recommendation popup acted on.
// - GET /user/recommend/from_popup (kind, info): the signed-in user (or none) took the offer of a people popup
//   (PeoplesRecommendDialog's row, ClipToUserDialog's follow button); it is kept, in order, with the user, the kind
//   and the info, and answered with an empty ok.
// handle() returns null for every other path.
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class PeoplePopupEndpoints {
    private static final Map<BackendStandIn, PeoplePopupEndpoints> BY_SERVER = new WeakHashMap<>();

    /** This server's popup reports, made with its first request. */
    public static synchronized PeoplePopupEndpoints of(BackendStandIn server) {
        return BY_SERVER.computeIfAbsent(server, s -> new PeoplePopupEndpoints());
    }

    private final List<String[]> reports = new ArrayList<>();

    /** The reports kept, in order: {user id or "", kind, info}. */
    public synchronized List<String[]> reports() {
        return new ArrayList<>(reports);
    }

    public synchronized String handle(String path, Map<String, String> p, Integer me) {
        if (!path.equals("/user/recommend/from_popup")) {
            return null;
        }
        reports.add(new String[]{me == null ? "" : String.valueOf(me), p.get("kind"), p.get("info")});
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.addProperty("msg", "ok");
        answer.add("data", new JsonObject());
        return answer.toString();
    }
}
