// Part of the stand-in for the app's backend server, which cannot be had here: the share sheet and
// the VIP center.
// - GET /common/share_list (id, kind, place): the platforms a work can be shared to (WeChat, its
//   moments, QQ, a friend in the app, a group) and, for the signed-in owner of the work, its delete
//   action.
// - POST /common/share (the share body, channel): keeps each share (who, what, which channel, to
//   which users, groups or posts) and answers what to share: the work's title and page (a work, or
//   with kind topic_content a topic's post, with kind old_photo the user's repaired old photo that
//   OldPhotoEndpoints keeps, by id or, from the repaired-photo list and page, the task_ids' photos, each
//   the user's and repaired, the first shown); signed out 401, an unknown work 404.
// - POST /common/action (id, kind, place, action): keeps the action; "delete" by the owner removes
//   the work, by another user is refused (403).
// - GET /v4/user/vip_center: the signed-in user (VIP as PayEndpoints left it: off until a paid
//   order), the goods to buy (buy_vip: PayEndpoints' first goods) and what VIP gives, one tab per
//   goods (the 专属挂件 privilege opens the user info page, where pendants are worn); its
//   announcement until the user closes it (GET /v4/user/vip_center/close_announce).
// Other paths answer null so the router goes on.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HubEndpoints {
    private static final Object[][] PLATFORMS = {
            {1, "微信"}, {2, "朋友圈"}, {3, "QQ"}, {16, "彩友"}, {18, "群组"},
    };

    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final Map<Integer, JsonObject> posts;
    /** Every share made: user, id, kind, channel, user_ids, group_ids, post_ids. */
    public final List<JsonObject> shares = new ArrayList<>();
    /** Every share action taken: user, id, kind, action. */
    public final List<JsonObject> actions = new ArrayList<>();
    private final Set<Integer> announcementClosed = new HashSet<>();
    /** The topic posts (kind topic_content) kept by TopicEndpoints, by id; null for none. */
    java.util.function.IntFunction<JsonObject> topicContent = id -> null;
    /** A repaired old photo (kind old_photo) shared by the user, by its task id (OldPhotoEndpoints.share); null for none. */
    java.util.function.BiFunction<String, Integer, JsonObject> oldPhoto = (id, me) -> null;

    public HubEndpoints(Object lock, Map<Integer, JsonObject> users, Map<Integer, JsonObject> posts) {
        this.lock = lock;
        this.users = users;
        this.posts = posts;
    }

    public String handle(String path, Map<String, String> p, Integer me) {
        switch (path) {
            case "/common/share_list":
            case "/common/share":
            case "/common/action":
            case "/v4/user/vip_center":
            case "/v4/user/vip_center/close_announce":
                break;
            default:
                return null;
        }
        synchronized (lock) {
            switch (path) {
                case "/common/share_list":
                    return shareList(p, me);
                case "/common/share":
                    return share(p, me);
                case "/common/action":
                    return action(p, me);
                case "/v4/user/vip_center":
                    return vipCenter(me);
                default:
                    if (me == null) return error(401, "请先登录");
                    if ("1".equals(p.get("all"))) announcementClosed.add(me);
                    return ok(new JsonObject());
            }
        }
    }

    private JsonObject post(Map<String, String> p) {
        try {
            int id = Integer.parseInt(p.getOrDefault("id", ""));
            return "topic_content".equals(p.get("kind")) ? topicContent.apply(id) : posts.get(id);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** How many shares of the kind and id were kept. */
    int shareCount(String kind, int id) {
        int n = 0;
        for (JsonObject s : shares) {
            if (kind.equals(s.has("kind") ? s.get("kind").getAsString() : null) && String.valueOf(id).equals(s.get("id").getAsString())) n++;
        }
        return n;
    }

    private static boolean owns(JsonObject post, Integer me) {
        return post != null && me != null && post.has("user_id") && post.get("user_id").getAsInt() == me;
    }

    private String shareList(Map<String, String> p, Integer me) {
        JsonArray list = new JsonArray();
        for (Object[] platform : PLATFORMS) {
            JsonObject item = new JsonObject();
            item.addProperty("channel", (Integer) platform[0]);
            item.addProperty("title", (String) platform[1]);
            item.addProperty("icon_url", "");
            list.add(item);
        }
        JsonArray actionList = new JsonArray();
        if (owns(post(p), me)) {
            JsonObject delete = new JsonObject();
            delete.addProperty("action", "delete");
            delete.addProperty("title", "删除");
            delete.addProperty("icon_url", "");
            actionList.add(delete);
        }
        JsonObject data = new JsonObject();
        data.add("share_list", list);
        data.add("action_list", actionList);
        return ok(data);
    }

    private String share(Map<String, String> p, Integer me) {
        if (me == null) return error(401, "请先登录");
        String id = p.get("id");
        JsonElement taskIds = id == null && "old_photo".equals(p.get("kind")) && p.get("task_ids") != null ? JsonParser.parseString(p.get("task_ids")) : null;
        JsonArray ids = taskIds != null && taskIds.isJsonArray() ? taskIds.getAsJsonArray() : new JsonArray();  // the repaired-photo list's and page's photos
        if (id == null && ids.size() > 0) id = ids.get(0).getAsString();
        JsonObject post = "old_photo".equals(p.get("kind")) ? oldPhoto.apply(id, me) : post(p);
        for (JsonElement task : ids) if (oldPhoto.apply(task.getAsString(), me) == null) post = null;  // each the user's and repaired
        if (post == null) return error(404, "内容不存在");
        JsonObject kept = new JsonObject();
        kept.addProperty("user", me);
        for (String key : new String[]{"id", "kind", "place", "channel", "user_ids", "group_ids", "post_ids", "task_ids"}) {
            if (p.get(key) != null) kept.addProperty(key, p.get(key));
        }
        shares.add(kept);
        JsonObject data = new JsonObject();
        data.addProperty("title", post.has("title") ? post.get("title").getAsString() : "");
        data.addProperty("desc", "");
        data.addProperty("url", "/share/" + p.get("kind") + "/" + id);
        data.addProperty("logo_url", post.has("cover") ? post.get("cover").getAsString() : "");
        return ok(data);
    }

    private String action(Map<String, String> p, Integer me) {
        if (me == null) return error(401, "请先登录");
        JsonObject kept = new JsonObject();
        kept.addProperty("user", me);
        for (String key : new String[]{"id", "kind", "place", "action"}) {
            if (p.get(key) != null) kept.addProperty(key, p.get(key));
        }
        if ("delete".equals(p.get("action"))) {
            JsonObject post = post(p);
            if (post == null) return error(404, "内容不存在");
            if (!owns(post, me)) return error(403, "只能删除自己的作品");
            posts.remove(post.get("id").getAsInt());
        }
        actions.add(kept);
        JsonObject data = new JsonObject();
        data.addProperty("msg", "delete".equals(p.get("action")) ? "已删除" : "感谢您的反馈");
        return ok(data);
    }

    private String vipCenter(Integer me) {
        if (me == null) return error(401, "请先登录");
        JsonObject u = users.get(me);
        int vip = u != null && u.has("vip") ? u.get("vip").getAsInt() : 0;
        JsonObject user = new JsonObject();
        user.addProperty("id", me);
        user.addProperty("name", u != null && u.has("name") ? u.get("name").getAsString() : "");
        user.addProperty("icon_url", u != null && u.has("icon") ? u.get("icon").getAsString() : "");
        user.addProperty("vip", vip);
        JsonArray tabs = new JsonArray();
        for (Object[] goods : PayEndpoints.GOODS) {
            JsonArray privileges = new JsonArray();
            for (String gives : (String[]) goods[4]) {
                JsonObject privilege = new JsonObject();
                privilege.addProperty("desc", gives);
                if (gives.equals("专属挂件")) {  // the VIP pendant is worn on the user info page
                    JsonObject route = new JsonObject();
                    route.addProperty("page", "user_info");
                    JsonObject routeData = new JsonObject();
                    routeData.addProperty("id", me);
                    route.add("data", routeData);
                    privilege.add("route", route);
                }
                privileges.add(privilege);
            }
            JsonObject group = new JsonObject();
            group.addProperty("title", (String) goods[1]);
            group.add("privileges", privileges);
            JsonArray list = new JsonArray();
            list.add(group);
            JsonObject tab = new JsonObject();
            tab.addProperty("title", (String) goods[1]);
            tab.add("list", list);
            tabs.add(tab);
        }
        JsonObject data = new JsonObject();
        data.add("user", user);
        data.addProperty("buy_vip", (Integer) PayEndpoints.GOODS[0][0]);
        data.addProperty("vip_text", vip > 0 ? "VIP会员" : "开通会员，享专属特权");
        data.addProperty("tip_text", vip > 0 ? "会员有效中" : "");
        data.addProperty("annouce_text", announcementClosed.contains(me) ? "" : "会员专属模板已上新");
        data.add("tabs", tabs);
        data.add("banners", new JsonArray());
        return ok(data);
    }

    private static String ok(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.addProperty("msg", "");
        answer.add("data", data);
        return answer.toString();
    }

    private static String error(int state, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", state);
        answer.addProperty("msg", msg);
        return answer.toString();
    }
}
