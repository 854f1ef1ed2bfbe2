/*
 * Stand-in (part of server.BackendStandIn, the app's backend) for the video page's paths: a work's
 * detail with what the signed-in user did to it (liked, faved, following its author), its comments
 * as a tree (top-level comments a page at a time by seq, each with its replies), comments and
 * replies posted (answered 评论成功, as a topic's comments are), the work's favourite, privacy,
 * delete by its owner, and reports. It works on the posts, comments, likes and follows
 * BackendStandIn keeps; favourites and reports are kept here.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class VideoEndpoints {
    private static final Pattern INFO = Pattern.compile("/v2/(video|album)/(\\d+)/info");
    private static final Pattern TREE = Pattern.compile("/v5/(\\w+)/(\\d+)/comment/tree");
    private static final Pattern POST = Pattern.compile("/v4/(\\w+)/(\\d+)/comment");
    private static final Pattern DELETE = Pattern.compile("/v3/video/(\\d+)/delete");
    private static final Pattern FAV = Pattern.compile("/video/(\\d+)/(fav|unfav)");
    private static final Pattern REPORT = Pattern.compile("/video/(\\d+)/report");
    private static final Pattern VISIBILITY = Pattern.compile("/video/(\\d+)/visibility");

    private final Gson gson = new Gson();
    private final Map<Integer, JsonObject> users;
    private final Map<Integer, JsonObject> posts;
    private final Map<Integer, JsonObject> comments;
    private final Set<String> likes;
    private final Set<String> follows;
    private final Set<String> favs = new LinkedHashSet<>();      // "userId:postId"
    private final List<JsonObject> reports = new ArrayList<>();
    private final AtomicInteger nextSeq = new AtomicInteger(1);

    /** The diamonds of the gifts a work got (BackendStandIn sets it to VideoGiftEndpoints'). */
    java.util.function.IntUnaryOperator giftDiamonds = id -> 0;

    /** The URL of a work's video file (WorkVideoFileEndpoints sets it), for a work the seed gives none. */
    java.util.function.IntFunction<String> mediaUrl;

    VideoEndpoints(Map<Integer, JsonObject> users, Map<Integer, JsonObject> posts, Map<Integer, JsonObject> comments,
                   Set<String> likes, Set<String> follows) {
        this.users = users;
        this.posts = posts;
        this.comments = comments;
        this.likes = likes;
        this.follows = follows;
    }

    /** The whole answer for a path of the video page, or null for a path that is not one. */
    synchronized String handle(String path, Map<String, String> p, Integer me) {
        Matcher m;
        if ((m = INFO.matcher(path)).matches()) {
            JsonObject post = posts.get(Integer.parseInt(m.group(2)));
            if (post == null) return error(404, "作品已删除");
            return ok(detail(post, me));
        }
        if ((m = TREE.matcher(path)).matches()) {
            return ok(tree(Integer.parseInt(m.group(2)), p, me));
        }
        if ((m = POST.matcher(path)).matches()) {
            if (me == null) return error(401, "please log in");
            int postId = Integer.parseInt(m.group(2));
            if (!posts.containsKey(postId)) return error(404, "作品已删除");
            String content = p.getOrDefault("content", "");
            JsonObject c = new JsonObject();
            c.addProperty("id", 30000 + nextSeq.get());
            c.addProperty("union_id", "comment_" + (30000 + nextSeq.get()));
            c.addProperty("seq", nextSeq.getAndIncrement());
            c.addProperty("post_id", postId);
            c.addProperty("user_id", me);
            c.addProperty("content", content);
            c.addProperty("created_at", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            String replyTo = p.get("reply_comment_id");
            if (replyTo != null && !replyTo.isEmpty()) {
                // The app names the comment it answers by its id or by its union id.
                JsonObject parent = replyTo.matches("\\d+") ? comments.get(Integer.parseInt(replyTo)) : null;
                for (JsonObject o : comments.values()) {
                    if (parent == null && o.has("union_id") && o.get("union_id").getAsString().equals(replyTo)) parent = o;
                }
                if (parent == null) return error(404, "评论已删除");
                c.addProperty("reply_comment_id", parent.get("id").getAsInt());
                c.addProperty("reply_user_id", parent.get("user_id").getAsInt());
                // A reply to a reply hangs under the same top-level comment.
                c.addProperty("root_id", parent.has("root_id") ? parent.get("root_id").getAsInt() : parent.get("id").getAsInt());
            }
            comments.put(c.get("id").getAsInt(), c);
            JsonObject d = new JsonObject();
            d.addProperty("id", c.get("id").getAsString());
            d.addProperty("union_id", c.get("union_id").getAsString());
            d.addProperty("created_at", c.get("created_at").getAsString());
            d.addProperty("content", content);
            d.add("user", user(me));
            return ok("评论成功", d);
        }
        if ((m = DELETE.matcher(path)).matches()) {
            if (me == null) return error(401, "please log in");
            int id = Integer.parseInt(m.group(1));
            JsonObject post = posts.get(id);
            if (post == null) return error(404, "作品已删除");
            if (post.get("user_id").getAsInt() != me) return error(403, "不能删除别人的作品");
            posts.remove(id);
            comments.values().removeIf(c -> c.get("post_id").getAsInt() == id);
            return ok(new JsonObject());
        }
        if ((m = FAV.matcher(path)).matches()) {
            if (me == null) return error(401, "please log in");
            int id = Integer.parseInt(m.group(1));
            if (!posts.containsKey(id)) return error(404, "作品已删除");
            if (m.group(2).equals("fav")) favs.add(me + ":" + id); else favs.remove(me + ":" + id);
            return ok(new JsonObject());
        }
        if ((m = REPORT.matcher(path)).matches()) {
            if (me == null) return error(401, "please log in");
            JsonObject report = new JsonObject();
            report.addProperty("user_id", me);
            report.addProperty("video_id", Integer.parseInt(m.group(1)));
            report.addProperty("reason", p.getOrDefault("reason", ""));
            reports.add(report);
            return ok(new JsonObject());
        }
        if ((m = VISIBILITY.matcher(path)).matches()) {
            if (me == null) return error(401, "please log in");
            JsonObject post = posts.get(Integer.parseInt(m.group(1)));
            if (post == null) return error(404, "作品已删除");
            if (post.get("user_id").getAsInt() != me) return error(403, "不能设置别人的作品");
            boolean published = !"0".equals(p.get("published"));
            post.addProperty("published", published);
            JsonObject d = new JsonObject();
            d.addProperty("privacy_type", published ? 0 : 1);
            d.addProperty("set_privacy_text", published ? "已设为公开" : "已设为私密");
            return ok(d);
        }
        return null;
    }

    /** The reports the stand-in has taken, in order. */
    synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    /** The work with its counts and what the signed-in user did to it. */
    private JsonObject detail(JsonObject post, Integer me) {
        JsonObject d = post.deepCopy();
        int id = post.get("id").getAsInt();
        int author = post.get("user_id").getAsInt();
        int likeCount = 0;
        for (String l : likes) if (l.endsWith(":post:" + id)) likeCount++;
        int commentCount = 0;
        for (JsonObject c : comments.values()) if (c.get("post_id").getAsInt() == id) commentCount++;
        d.addProperty("name", post.has("title") ? post.get("title").getAsString() : "");
        d.addProperty("like_count", likeCount);
        d.addProperty("comment_count", commentCount);
        d.addProperty("comments_count", commentCount);
        d.addProperty("liked", me != null && likes.contains(me + ":post:" + id));
        d.addProperty("faved", me != null && favs.contains(me + ":" + id));
        d.addProperty("follow_state", me == null ? 0 : MineEndpoints.followState(follows, me, author));
        d.addProperty("diamond_count", giftDiamonds.applyAsInt(id));  // the gifts' diamonds the work got (the story work page shows them)
        d.addProperty("bean_count", 0);
        if (!d.has("published")) d.addProperty("published", true);
        if (mediaUrl != null && !d.has("mp4_url") && "video".equals(d.has("kind") ? d.get("kind").getAsString() : "video")) d.addProperty("mp4_url", mediaUrl.apply(id));
        d.add("user", user(author));
        return d;
    }

    /**
     * The work's comments as a tree: the top-level comments newest first, length at a time after
     * the one whose seq is given, each with its replies (oldest first).
     */
    private JsonObject tree(int postId, Map<String, String> p, Integer me) {
        List<JsonObject> top = new ArrayList<>();
        for (JsonObject c : comments.values()) {
            if (c.get("post_id").getAsInt() == postId && !c.has("root_id")) top.add(0, c);
        }
        String seq = p.get("seq");
        int length = Integer.parseInt(p.getOrDefault("length", "20"));
        boolean after = seq == null || seq.isEmpty();
        JsonArray page = new JsonArray();
        for (JsonObject c : top) {
            if (after && page.size() < length) page.add(first(c, me));
            if (!after && String.valueOf(seqOf(c)).equals(seq)) after = true;
        }
        JsonObject all = new JsonObject();
        all.addProperty("title", "全部评论");
        all.addProperty("count", String.valueOf(top.size()));
        all.add("replies", page);
        // The stand-in pins no comments: the top section is there, empty.
        JsonObject pinned = new JsonObject();
        pinned.addProperty("title", "热门评论");
        pinned.addProperty("count", "0");
        pinned.add("replies", new JsonArray());
        JsonObject d = new JsonObject();
        d.add("top_replies", pinned);
        d.add("all_replies", all);
        d.addProperty("folder_count", 0);
        return d;
    }

    private JsonObject first(JsonObject c, Integer me) {
        int id = c.get("id").getAsInt();
        JsonObject d = new JsonObject();
        d.addProperty("id", String.valueOf(id));
        d.addProperty("union_id", c.has("union_id") ? c.get("union_id").getAsString() : "comment_" + id);
        d.addProperty("created_at", c.has("created_at") ? c.get("created_at").getAsString() : "");
        d.addProperty("content", c.get("content").getAsString());
        d.addProperty("seq", seqOf(c));
        d.add("user", user(c.get("user_id").getAsInt()));
        int likeCount = 0;
        for (String l : likes) if (l.endsWith(":comment:" + id)) likeCount++;
        d.addProperty("like_count", likeCount);
        d.addProperty("liked", me != null && likes.contains(me + ":comment:" + id) ? 1 : 0);
        JsonArray replies = new JsonArray();
        for (JsonObject r : comments.values()) {
            if (r.has("root_id") && r.get("root_id").getAsInt() == id) {
                JsonObject rd = new JsonObject();
                rd.addProperty("id", r.get("id").getAsString());
                rd.addProperty("union_id", r.get("union_id").getAsString());
                rd.addProperty("created_at", r.get("created_at").getAsString());
                rd.addProperty("content", r.get("content").getAsString());
                rd.add("user", user(r.get("user_id").getAsInt()));
                rd.add("reply_user", user(r.get("reply_user_id").getAsInt()));
                replies.add(rd);
            }
        }
        d.addProperty("reply_count", replies.size());
        d.add("replies", replies);
        return d;
    }

    /** Seed comments have no seq: their id orders them. */
    private static long seqOf(JsonObject c) {
        return c.has("seq") ? c.get("seq").getAsLong() : c.get("id").getAsLong();
    }

    /** A user as a comment names one: {id (text), name, icon, icon_url, vip}. */
    private JsonObject user(int userId) {
        JsonObject u = new JsonObject();
        JsonObject held = users.get(userId);
        u.addProperty("id", String.valueOf(userId));
        u.addProperty("name", held != null && held.has("name") ? held.get("name").getAsString() : "");
        u.addProperty("icon", held != null && held.has("icon") ? held.get("icon").getAsString() : "");
        u.addProperty("icon_url", held != null && held.has("icon_url") ? held.get("icon_url").getAsString() : "");
        u.addProperty("vip", held != null && held.has("vip") ? held.get("vip").getAsInt() : 0);
        return u;
    }

    private String ok(Object data) {
        return ok("ok", data);
    }

    private String ok(String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", msg);
        o.add("data", gson.toJsonTree(data));
        return gson.toJson(o);
    }

    private static String error(int state, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        return new Gson().toJson(o);
    }
}
