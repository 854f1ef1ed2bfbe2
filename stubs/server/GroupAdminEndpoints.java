// Part of the stand-in for the app's backend server, which cannot be had here: the group staff
// page (GroupManagerSettingListActivity, HireToggleClickListener) and the admin recall page
// (GroupAdminRecallActivity). GET /v1/group/edit_admin/{group_id}/{user_id} {kind}: "hire" makes a plain
// member an admin (while the group's admin_limit is not reached), "fire" makes an admin a plain member
// again; the owner only (GroupEndpoints' roles: "400" the owner, "300" an admin, "100" a member), kept on
// the group FindEndpoints keeps ("admin_ids").
// GET /topic/{topic_id}/contents {type hot|latest, page (from 1), size or length} (PKTopicNewFragment through
// TopicListPresenter): a page of the posts TopicEndpoints keeps in a PK topic, in the list's form: the text,
// author (name, icon), time, likes (BackendStandIn's, and whether the asker liked it), comments, shares (HubEndpoints'), the post's
// route and its comments' route (its page), and the side it took when its author had voted before posting
// (vote_result 0 the topic's support side, 1 its against side, -1 none; vote_result_desc the side's words).
// latest: newest first; hot: most liked first. Without a type the path is left to TopicEndpoints.
// handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupAdminEndpoints {
    private static final Pattern EDIT_ADMIN = Pattern.compile("/v1/group/edit_admin/(\\w+)/(\\d+)");
    private static final Pattern PK_CONTENTS = Pattern.compile("/topic/(\\d+)/contents");

    private final Object lock;
    private final FindEndpoints find;
    private final TopicEndpoints topics;
    private final Map<Integer, JsonObject> users;
    private final Map<Integer, JsonObject> comments;
    private final Set<String> likes;
    private final HubEndpoints hub;  // the shares kept

    public GroupAdminEndpoints(Object lock, FindEndpoints find, TopicEndpoints topics, Map<Integer, JsonObject> users,
                               Map<Integer, JsonObject> comments, Set<String> likes, HubEndpoints hub) {
        this.lock = lock;
        this.find = find;
        this.topics = topics;
        this.users = users;
        this.comments = comments;
        this.likes = likes;
        this.hub = hub;
    }

    /** The whole JSON answer for one of these paths (p: query and form values), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        Matcher m = PK_CONTENTS.matcher(path);
        String type = p.get("type");
        if (m.matches() && ("hot".equals(type) || "latest".equals(type))) {
            synchronized (lock) {
                return pkContents(Integer.parseInt(m.group(1)), type, p, me).toString();
            }
        }
        m = EDIT_ADMIN.matcher(path);
        if (!m.matches()) return null;
        synchronized (lock) {
            return editAdmin(m.group(1), Integer.parseInt(m.group(2)), p.getOrDefault("kind", ""), me).toString();
        }
    }

    private JsonObject pkContents(int topicId, String type, Map<String, String> p, Integer me) {
        Map<String, String> all = new HashMap<>();
        all.put("start", "0");
        all.put("length", "100000");
        JsonObject topic = null;
        for (JsonElement e : JsonParser.parseString(topics.handle("/topic/base_info/list", all, me)).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonArray("topics")) {
            if (e.getAsJsonObject().get("id").getAsInt() == topicId) topic = e.getAsJsonObject();
        }
        if (topic == null) return error(404, "topic not found", "话题不存在");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject c : topics.contents()) {
            if (c.get("topic_id").getAsInt() == topicId) items.add(0, item(c, topic, me));
        }
        if (type.equals("hot")) items.sort((x, y) -> Integer.compare(y.get("like_count").getAsInt(), x.get("like_count").getAsInt()));
        int size = number(p.containsKey("size") ? p.get("size") : p.get("length"), 20);
        int start = (Math.max(number(p.get("page"), 1), 1) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = start; i < items.size() && page.size() < size; i++) page.add(items.get(i));
        JsonObject data = new JsonObject();
        data.add("contents", page);
        return ok(data);
    }

    private JsonObject item(JsonObject c, JsonObject topic, Integer me) {
        int id = c.get("id").getAsInt();
        int author = c.getAsJsonObject("publisher").get("id").getAsInt();
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("topic_id", topic.get("id").getAsInt());
        d.addProperty("user_id", author);
        d.addProperty("text", c.get("detail").getAsString());
        String created = c.get("created_at").getAsString();
        // A post published here keeps its time in seconds; the list reads a date and time.
        if (created.matches("\\d+")) created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(created) * 1000));
        d.addProperty("created_at", created);
        int likeCount = 0;
        for (String key : likes) if (key.endsWith(":post:" + id)) likeCount++;
        d.addProperty("like_count", likeCount);
        d.addProperty("is_like", me != null && likes.contains(me + ":post:" + id) ? 1 : 0);
        int commentCount = 0;
        for (JsonObject o : comments.values()) if (o.has("post_id") && o.get("post_id").getAsInt() == id) commentCount++;
        d.addProperty("comment_count", commentCount);
        d.addProperty("share_count", hub.shareCount("topic_content", id));
        JsonObject held = users.get(author);
        JsonObject publisher = new JsonObject();
        publisher.addProperty("id", author);
        publisher.addProperty("name", held != null && held.has("name") ? held.get("name").getAsString() : "");
        publisher.addProperty("icon", held != null && held.has("icon") ? held.get("icon").getAsString() : "");
        d.add("publisher", publisher);
        JsonObject t = new JsonObject();
        t.addProperty("id", topic.get("id").getAsInt());
        t.addProperty("name", topic.get("name").getAsString());
        d.add("topic", t);
        JsonObject routeData = new JsonObject();
        routeData.addProperty("content_id", id);
        JsonObject route = new JsonObject();
        route.addProperty("page", "topic_content_detail");
        route.add("data", routeData);
        d.add("route", route);
        d.add("comment_route", route.deepCopy());
        int side = c.has("support_status") ? c.get("support_status").getAsInt() : -1;
        d.addProperty("vote_result", side == 0 || side == 1 ? side : -1);
        String words = side == 0 ? "support_opinion" : side == 1 ? "against_opinion" : null;
        d.addProperty("vote_result_desc", words != null && topic.has(words) ? topic.get(words).getAsString() : "");
        return d;
    }

    private static int number(String s, int orElse) {
        try {
            return s == null ? orElse : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return orElse;
        }
    }

    private JsonObject editAdmin(String groupId, int userId, String kind, Integer me) {
        if (me == null) return error(401, "please log in", "请先登录");
        JsonObject g = find.group(groupId);
        if (g == null) return error(404, "group not found", "群组不存在");
        if (!"400".equals(GroupEndpoints.role(g, me))) return error(403, "owner only", "只有群主可以设置副群主");
        String role = GroupEndpoints.role(g, userId);
        JsonArray admins = g.has("admin_ids") ? g.getAsJsonArray("admin_ids") : new JsonArray();
        JsonArray next = new JsonArray();
        JsonObject data = new JsonObject();
        if (kind.equals("hire")) {
            if (!"100".equals(role)) return error(400, "not a plain member", "只能设置普通成员");
            int limit = g.has("admin_limit") ? g.get("admin_limit").getAsInt() : 0;
            if (admins.size() >= limit) return error(400, "over the limit", "副群主人数已达上限");
            next.addAll(admins);
            next.add(userId);
            data.addProperty("msg", "设置成功");
        } else if (kind.equals("fire")) {
            if (!"300".equals(role)) return error(400, "not an admin", "该成员不是副群主");
            for (JsonElement e : admins) if (e.getAsInt() != userId) next.add(e);
            data.addProperty("msg", "已撤销");
        } else {
            return error(400, "unknown kind", "参数错误");
        }
        g.add("admin_ids", next);
        return ok(data);
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.add("data", data);
        return o;
    }

    private static JsonObject error(int state, String msg, String errorMsg) {
        JsonObject data = new JsonObject();
        data.addProperty("error_msg", errorMsg);
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o;
    }
}
