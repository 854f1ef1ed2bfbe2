// Part of the stand-in for the app's backend server, which cannot be had here: the help wall, where
// users ask for help and answer each other (HelpPublishActivity, HelpListActivity, HelpDetailActivity).
// Posts start from seed.json's "help_posts" ({id, user_id, title, desc, time, replies: [{id, user_id,
// content, created_at}]}) and are kept in memory.
// - POST /postbar/post/create (JSON title, desc, images: upload keys, anonymous): a post of the signed-in user.
// - GET /postbar/post/list?seq&length: newest first, the page after the post seq (its id).
// - GET /postbar/post/info/{id}: the post (its reads counted), owner for its writer.
// - GET /postbar/post/delete/{id}: its writer deletes it (403 for others).
// - GET /postbar/replie/{id}/list?seq&length&style: the replies, "oldest" or "newest" first, paged
//   after the reply seq; the first page also holds the top replies (the most liked, up to three).
// - POST /postbar/replie/{id}/create (JSON desc, replied_comment_id, replied_second_comment_id): a
//   reply to the post, or under the reply replied_comment_id (to its second-level reply, if named).
// - POST /postbar/replie/{id}/delete (JSON replied_comment_id, replied_second_comment_id): its writer
//   or the post's writer deletes a reply or a second-level reply.
// - GET /postbar/replie/{id}/{comment_id}/like?like=1|0: likes a reply or takes the like back.
// The acting paths answer 401 without a login token. handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Posts and their replies live only in the posts list, newest at index 0, and one counter starting
 * at 9601 numbers new posts, replies and second-level replies alike. handle() matches the path
 * against three patterns and looks up the post before it checks the login, so an unknown post gets
 * 404 even without a token. handle() is synchronized on this object, while user names, icons and
 * VIP flags are read under the separate lock shared with the user map. Paging in list() and
 * replies() skips entries until the one whose id equals seq, so an unknown seq gives an empty page
 * and, for replies, no top replies. ok() and error() build each answer as the {state, msg, data}
 * envelope.
 */
public class HelpEndpoints {
    private static final Pattern POST = Pattern.compile("/postbar/post/(info|delete)/(\\d+)");
    private static final Pattern REPLIES = Pattern.compile("/postbar/replie/(\\d+)/(list|create|delete)");
    private static final Pattern LIKE = Pattern.compile("/postbar/replie/(\\d+)/(\\d+)/like");

    private static class Post {
        int id, author, pv;
        String title, desc, time;
        List<String> images = new ArrayList<>();
        List<Reply> replies = new ArrayList<>();
    }

    private static class Reply {
        int id, author, replyTo;  // replyTo: the writer a second-level reply answers, 0 for none
        String content, time;
        Set<Integer> likes = new LinkedHashSet<>();
        List<Reply> seconds = new ArrayList<>();
    }

    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final Supplier<String> baseUrl;
    private final List<Post> posts = new ArrayList<>();  // newest first
    private int nextId = 9601;

    public HelpEndpoints(Object lock, Map<Integer, JsonObject> users, JsonObject seed, Supplier<String> baseUrl) {
        this.lock = lock;
        this.users = users;
        this.baseUrl = baseUrl;
        if (seed.has("help_posts")) {
            for (JsonElement e : seed.getAsJsonArray("help_posts")) {
                JsonObject o = e.getAsJsonObject();
                Post post = new Post();
                post.id = o.get("id").getAsInt();
                post.author = o.get("user_id").getAsInt();
                post.title = o.get("title").getAsString();
                post.desc = o.get("desc").getAsString();
                post.time = o.get("time").getAsString();
                if (o.has("replies")) {
                    for (JsonElement r : o.getAsJsonArray("replies")) {
                        JsonObject ro = r.getAsJsonObject();
                        Reply reply = new Reply();
                        reply.id = ro.get("id").getAsInt();
                        reply.author = ro.get("user_id").getAsInt();
                        reply.content = ro.get("content").getAsString();
                        reply.time = ro.get("created_at").getAsString();
                        post.replies.add(reply);
                    }
                }
                posts.add(post);
            }
        }
    }

    /** The whole JSON answer for one of these paths (p: the query and body values, me: the signed-in user or null), else null. */
    public synchronized String handle(String path, Map<String, String> p, Integer me) {
        Matcher post = POST.matcher(path);
        Matcher replies = REPLIES.matcher(path);
        Matcher like = LIKE.matcher(path);
        if (path.equals("/postbar/post/list")) return list(p.get("seq"), number(p.get("length"), 20));
        boolean create = path.equals("/postbar/post/create");
        if (!create && !post.matches() && !replies.matches() && !like.matches()) return null;
        if (create) return me == null ? error(401, "请先登录") : create(me, p);
        Post target = find(Integer.parseInt(post.matches() ? post.group(2) : replies.matches() ? replies.group(1) : like.group(1)));
        if (target == null) return error(404, "帖子不存在");
        if (post.matches() && post.group(1).equals("info")) return ok(detail(target, me));
        if (replies.matches() && replies.group(2).equals("list")) {
            return ok(replies(target, p.get("seq"), number(p.get("length"), 20), "newest".equals(p.get("style")), me));
        }
        if (me == null) return error(401, "请先登录");
        if (post.matches()) {
            if (target.author != me) return error(403, "只能删除自己的帖子");
            posts.remove(target);
            return ok(new JsonObject());
        }
        if (like.matches()) {
            Reply reply = reply(target, Integer.parseInt(like.group(2)));
            if (reply == null) return error(404, "回复不存在");
            if ("1".equals(p.get("like"))) reply.likes.add(me); else reply.likes.remove(me);
            return ok(new JsonObject());
        }
        if (replies.group(2).equals("create")) return reply(target, me, p);
        Reply reply = reply(target, number(p.get("replied_comment_id"), 0));
        if (reply == null) return error(404, "回复不存在");
        Reply second = p.get("replied_second_comment_id") == null ? null : reply(reply.seconds, number(p.get("replied_second_comment_id"), 0));
        Reply gone = second != null ? second : reply;
        if (gone.author != me && target.author != me) return error(403, "只能删除自己的回复");
        if (second != null) reply.seconds.remove(second); else target.replies.remove(reply);
        return ok(new JsonObject());
    }

    private String create(int me, Map<String, String> p) {
        String title = p.get("title"), desc = p.get("desc");
        if (title == null || title.trim().isEmpty() || desc == null || desc.trim().isEmpty()) return error(400, "标题和内容不能为空");
        Post post = new Post();
        post.id = nextId++;
        post.author = me;
        post.title = title;
        post.desc = desc;
        post.time = now();
        if (p.get("images") != null && p.get("images").startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(p.get("images")).getAsJsonArray()) post.images.add(e.getAsString());
        }
        posts.add(0, post);
        return ok(new JsonObject());
    }

    private String reply(Post post, int me, Map<String, String> p) {
        String desc = p.get("desc");
        if (desc == null || desc.trim().isEmpty()) return error(400, "回复不能为空");
        Reply reply = new Reply();
        reply.id = nextId++;
        reply.author = me;
        reply.content = desc;
        reply.time = now();
        if (p.get("replied_comment_id") == null) {
            post.replies.add(reply);
        } else {
            Reply parent = reply(post, number(p.get("replied_comment_id"), 0));
            if (parent == null) return error(404, "回复不存在");
            Reply answered = p.get("replied_second_comment_id") == null ? null : reply(parent.seconds, number(p.get("replied_second_comment_id"), 0));
            reply.replyTo = answered == null ? 0 : answered.author;
            parent.seconds.add(0, reply);
        }
        JsonObject d = new JsonObject();
        d.addProperty("id", String.valueOf(reply.id));
        d.addProperty("created_at", reply.time);
        return ok(d);
    }

    private String list(String seq, int length) {
        JsonArray page = new JsonArray();
        boolean after = seq == null;
        for (Post post : posts) {
            if (!after) {
                after = String.valueOf(post.id).equals(seq);
                continue;
            }
            if (page.size() >= length) break;
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(post.id));
            o.addProperty("seq", String.valueOf(post.id));
            o.add("user", user(post.author, null));
            o.addProperty("title", post.title);
            o.addProperty("pre_image_url", post.images.isEmpty() ? "" : image(post.images.get(0)));
            o.addProperty("pv_count", post.pv + "浏览");
            o.addProperty("replie_count", post.replies.size() + "回复");
            o.addProperty("time", post.time);
            page.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("list", page);
        return ok(d);
    }

    private JsonObject detail(Post post, Integer me) {
        post.pv++;
        JsonObject d = new JsonObject();
        d.addProperty("id", String.valueOf(post.id));
        d.add("user", user(post.author, null));
        d.addProperty("title", post.title);
        d.addProperty("desc", post.desc);
        JsonArray images = new JsonArray();
        for (String key : post.images) images.add(image(key));
        d.add("images", images);
        d.addProperty("time", post.time);
        d.addProperty("pv_count", post.pv + "浏览");
        d.addProperty("owner", me != null && me == post.author);
        return d;
    }

    private JsonObject replies(Post post, String seq, int length, boolean newest, Integer me) {
        List<Reply> all = new ArrayList<>(post.replies);
        if (newest) java.util.Collections.reverse(all);
        JsonArray page = new JsonArray();
        boolean after = seq == null;
        for (Reply r : all) {
            if (!after) {
                after = String.valueOf(r.id).equals(seq);
                continue;
            }
            if (page.size() < length) page.add(reply(post, r, me));
        }
        JsonObject d = new JsonObject();
        JsonArray top = new JsonArray();
        if (seq == null) {
            List<Reply> liked = new ArrayList<>();
            for (Reply r : post.replies) if (!r.likes.isEmpty()) liked.add(r);
            liked.sort((a, b) -> b.likes.size() - a.likes.size());
            for (int i = 0; i < liked.size() && i < 3; i++) top.add(reply(post, liked.get(i), me));
        }
        d.add("top_replies", section("热门回复", top.size(), top));
        d.add("all_replies", section("全部回复", post.replies.size(), page));
        return d;
    }

    private JsonObject section(String title, int count, JsonArray replies) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("count", count);
        o.add("replies", replies);
        return o;
    }

    private JsonObject reply(Post post, Reply r, Integer me) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(r.id));
        o.addProperty("seq", String.valueOf(r.id));
        o.add("user", user(r.author, r.author == post.author ? "楼主" : null));
        o.addProperty("floor", (post.replies.indexOf(r) + 1) + "楼");
        o.addProperty("created_at", r.time);
        o.addProperty("content", r.content);
        o.addProperty("liked", me != null && r.likes.contains(me));
        o.addProperty("like_count", r.likes.size());
        o.addProperty("reply_count", r.seconds.size());
        JsonArray seconds = new JsonArray();
        for (Reply s : r.seconds) {
            JsonObject so = new JsonObject();
            so.addProperty("id", String.valueOf(s.id));
            so.addProperty("content", s.content);
            so.add("user", user(s.author, null));
            if (s.replyTo != 0) so.add("reply_user", user(s.replyTo, null));
            seconds.add(so);
        }
        o.add("replies", seconds);
        return o;
    }

    private Post find(int id) {
        for (Post post : posts) if (post.id == id) return post;
        return null;
    }

    private static Reply reply(Post post, int id) {
        return reply(post.replies, id);
    }

    private static Reply reply(List<Reply> list, int id) {
        for (Reply r : list) if (r.id == id) return r;
        return null;
    }

    private JsonObject user(int id, String tag) {
        JsonObject u;
        synchronized (lock) {
            u = users.get(id);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(id));
        o.addProperty("name", u != null && u.has("name") ? u.get("name").getAsString() : "");
        o.addProperty("icon_url", u != null && u.has("icon") ? u.get("icon").getAsString() : "");
        o.addProperty("vip", u != null && u.has("vip") ? u.get("vip").getAsInt() : 0);
        if (tag != null) o.addProperty("tag", tag);
        return o;
    }

    private String image(String key) {
        return key.startsWith("http") ? key : baseUrl.get() + "/" + UploadEndpoints.BUCKET + "/" + key;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static int number(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "");
        o.add("data", data);
        return o.toString();
    }

    private static String error(int state, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        return o.toString();
    }
}
