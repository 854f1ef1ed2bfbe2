// Part of the stand-in for the app's backend server, which cannot be had here: the message tab's
// endpoints. What other users did to the signed-in user, from what the stand-in keeps: comments on
// the user's works (kind "comment"), likes of them ("like"), follows of the user ("follow") and the
// messages sent to the user ("notification"). Each is a notice, unread until its kind's list is
// marked read (readall) and hidden once deleted; the unread counts (GET /user/messages/new) count
// them. handle() answers these paths for the user of the request's login token and returns null
// for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageEndpoints {
    private static final Pattern LIST = Pattern.compile("/user/messages/list/(\\w+)");
    private static final Pattern READALL = Pattern.compile("/user/messages/readall/(\\w+)");
    private static final Pattern DELETE = Pattern.compile("/user/messages/delete/([clf][\\d_]+)");

    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final Map<Integer, JsonObject> posts;
    private final Map<Integer, JsonObject> comments;
    private final Set<String> likes;      // "userId:post:id"
    private final Set<String> follows;    // "userId:targetId"
    private final List<JsonObject> messages;
    private final Set<String> read = new HashSet<>();     // "me|message_id"
    private final Set<String> deleted = new HashSet<>();  // "me|message_id"

    public MessageEndpoints(Object lock, Map<Integer, JsonObject> users, Map<Integer, JsonObject> posts,
                            Map<Integer, JsonObject> comments, Set<String> likes, Set<String> follows,
                            List<JsonObject> messages) {
        this.lock = lock;
        this.users = users;
        this.posts = posts;
        this.comments = comments;
        this.likes = likes;
        this.follows = follows;
        this.messages = messages;
    }

    /** The whole JSON answer for one of these paths (me: the signed-in user or null), else null. */
    public String handle(String path, Map<String, String> params, Integer me) {
        synchronized (lock) {
            Matcher m;
            boolean mine = path.equals("/user/messages/new") || LIST.matcher(path).matches()
                    || READALL.matcher(path).matches() || DELETE.matcher(path).matches();
            if (!mine) return null;
            if (me == null) return error(401, "please log in").toString();
            if (path.equals("/user/messages/new")) {
                JsonObject counts = new JsonObject();
                counts.addProperty("comment_count", unread(notices(me, "comment")));
                counts.addProperty("like_count", unread(notices(me, "like")));
                counts.addProperty("new_fans_count", unread(notices(me, "follow")));
                counts.addProperty("notification_count", unread(notices(me, "notification")));
                return ok(counts).toString();
            }
            if ((m = LIST.matcher(path)).matches()) {
                List<JsonObject> all = notices(me, m.group(1));
                JsonArray page = new JsonArray();
                boolean afterSeq = params.get("seq") == null || params.get("seq").isEmpty() || params.get("seq").equals("0");  // seq 0 is the first page (the message tab asks so)
                int length = Integer.parseInt(params.getOrDefault("length", "1000"));
                for (JsonObject n : all) {
                    if (afterSeq && page.size() < length) page.add(n);
                    if (n.get("seq").getAsString().equals(params.get("seq"))) afterSeq = true;
                }
                JsonObject data = new JsonObject();
                data.add("notices", page);
                data.addProperty("notification_count", unread(notices(me, "notification")));
                return ok(data).toString();
            }
            if ((m = READALL.matcher(path)).matches()) {
                for (JsonObject n : notices(me, m.group(1))) read.add(me + "|" + n.get("message_id").getAsString());
                if (m.group(1).equals("notification")) {
                    for (JsonObject msg : messages) if (msg.get("to").getAsInt() == me) msg.addProperty("read", true);
                }
                return ok("ok").toString();
            }
            m = DELETE.matcher(path);
            m.matches();
            String id = m.group(1);
            for (String kind : new String[]{"comment", "like", "follow"}) {
                for (JsonObject n : notices(me, kind)) {
                    if (n.get("message_id").getAsString().equals(id)) {
                        deleted.add(me + "|" + id);
                        return ok("ok").toString();
                    }
                }
            }
            return error(404, "message not found").toString();
        }
    }

    /** The user's notices of one kind, newest first, without the deleted ones. */
    private List<JsonObject> notices(int me, String kind) {
        List<JsonObject> list = new ArrayList<>();
        if (kind.equals("comment")) {
            for (JsonObject c : comments.values()) {
                JsonObject post = posts.get(c.get("post_id").getAsInt());
                int from = c.get("user_id").getAsInt();
                if (post == null || post.get("user_id").getAsInt() != me || from == me) continue;
                JsonObject route = workRoute(post);
                JsonObject comment = new JsonObject();
                comment.addProperty("id", c.get("id").getAsInt());
                JsonObject writer = new JsonObject();
                writer.addProperty("id", from);
                comment.add("user", writer);
                route.getAsJsonObject("data").add("comment", comment);
                list.add(notice(me, "c" + c.get("id").getAsInt(), kind, from,
                        item("comment", c.get("content").getAsString(), route), work(post)));
            }
        } else if (kind.equals("like")) {
            for (String l : likes) {
                String[] p = l.split(":");
                JsonObject post = p[1].equals("post") ? posts.get(Integer.parseInt(p[2])) : null;
                int from = Integer.parseInt(p[0]);
                if (post == null || post.get("user_id").getAsInt() != me || from == me) continue;
                list.add(notice(me, "l" + from + "_" + p[2], kind, from,
                        item("like", "赞了你的作品", workRoute(post)), work(post)));
            }
        } else if (kind.equals("follow")) {
            for (String f : follows) {
                int from = Integer.parseInt(f.substring(0, f.indexOf(':')));
                if (!f.equals(from + ":" + me) || from == me) continue;
                JsonObject n = notice(me, "f" + from, kind, from, item("follow", "关注了你", userRoute(from)), null);
                n.addProperty("follow_id", String.valueOf(from));
                n.addProperty("follow_status", MineEndpoints.followState(follows, me, from));
                list.add(n);
            }
        } else if (kind.equals("notification")) {
            for (JsonObject msg : messages) {
                if (msg.get("to").getAsInt() != me) continue;
                int from = msg.get("from").getAsInt();
                JsonObject route = new JsonObject();
                route.addProperty("page", "chat");
                JsonObject data = new JsonObject();
                data.addProperty("id", from);
                JsonObject sender = users.get(from);
                if (sender != null) {
                    data.addProperty("name", sender.get("name").getAsString());
                    if (sender.has("icon")) data.addProperty("icon", sender.get("icon").getAsString());
                }
                route.add("data", data);
                JsonObject n = notice(me, msg.get("id").getAsString(), kind, from,
                        item("string", msg.get("content").getAsString(), route), null);
                n.addProperty("read", msg.get("read").getAsBoolean() ? "1" : "0");
                list.add(n);
            }
        }
        list.removeIf(n -> deleted.contains(me + "|" + n.get("message_id").getAsString()));
        java.util.Collections.reverse(list);  // newest first
        return list;
    }

    private static int unread(List<JsonObject> notices) {
        int count = 0;
        for (JsonObject n : notices) if ("0".equals(n.get("read").getAsString())) count++;
        return count;
    }

    private JsonObject notice(int me, String id, String kind, int from, JsonObject item, JsonObject related) {
        JsonObject n = new JsonObject();
        n.addProperty("message_id", id);
        n.addProperty("seq", id);
        n.addProperty("kind", kind);
        JsonObject user = users.get(from);
        n.addProperty("title", user == null ? String.valueOf(from) : user.get("name").getAsString());
        if (user != null && user.has("icon")) n.addProperty("icon", user.get("icon").getAsString());
        n.add("icon_route", userRoute(from));
        n.add("item", item);
        if (related != null) n.add("related_item", related);
        n.addProperty("read", read.contains(me + "|" + id) ? "1" : "0");
        return n;
    }

    private static JsonObject item(String type, String content, JsonObject route) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("content", content);
        o.add("route", route);
        return o;
    }

    /** The work a notice is about, shown by its title. */
    private static JsonObject work(JsonObject post) {
        return item("string", post.get("title").getAsString(), workRoute(post));
    }

    private static JsonObject workRoute(JsonObject post) {
        JsonObject route = new JsonObject();
        route.addProperty("page", "album".equals(post.has("kind") ? post.get("kind").getAsString() : "") ? "album" : "video");
        JsonObject data = new JsonObject();
        data.addProperty("id", post.get("id").getAsInt());
        route.add("data", data);
        return route;
    }

    private static JsonObject userRoute(int id) {
        JsonObject route = new JsonObject();
        route.addProperty("page", "user");
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        route.add("data", data);
        return route;
    }

    private static JsonObject ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        if (data instanceof JsonObject) o.add("data", (JsonObject) data); else o.addProperty("data", String.valueOf(data));
        return o;
    }

    private static JsonObject error(int state, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        return o;
    }
}
