// Part of the stand-in for the app's backend server, which cannot be had here: a group's works page
// and the notice of an application to join, over the groups FindEndpoints keeps.
// - GET /v2/group/{group_id}/zone/works (start, length): the group space's 热门视频 page (GroupWorkFragment): the
//   works its members posted, newest first, a page at a time, grouped by the day they were made (obs: created_at,
//   items), item_count (the works on the page), the asker's role as the page reads it ("400" the owner, "300" an
//   admin, "100" a member, "0" not a member) and group_notice: the title of the group's newest announcement
//   (the announcements GroupMemberEndpoints keeps; the page's notice row opens their list), none when it has none.
// - GET /v1/group/apply/{group_id}: FindEndpoints keeps the application; when it is kept, the application's notice
//   (the IM custom message 120, 申请加群通知, that CustomMessage shows with 拒绝 and 同意) is posted to the group's
//   chat from the applicant, so the owner and admins see it there and answer it (/v1/group/apply_deal, GroupMemberEndpoints).
// - A topic post's comments: a comment someone reported (POST /report/create with kind "comment": noted here, then left
//   to OpsEndpoints, which keeps the report) is folded:
//   GET /v5/content/{id}/comment/tree (VideoEndpoints' tree) leaves it out of all_replies and counts it in
//   folder_count; GET /content/{id}/comments/folder answers the folded ones (folder_replies) in the tree's form.
// - GET /v2/group/{group_id}/quans (seq, length): the group's feed as the fans group's 动态 page lists it
//   (LiveFansGroupDynamicActivity): its members' works, newest first, after the work seq (0 or none: from the
//   newest), each as a feed item ("obs": target_type, quan_id, seq, like_count, user, target).
// Seed "group_announces": announcements the groups start with (group_id and the fields GroupMemberEndpoints keeps).
// handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupZoneEndpoints {
    private static final Pattern WORKS = Pattern.compile("/v2/group/(\\w+)/zone/works");
    private static final Pattern APPLY = Pattern.compile("/v1/group/apply/(\\w+)");
    private static final Pattern QUANS = Pattern.compile("/v2/group/(\\w+)/quans");
    private static final Pattern TREE = Pattern.compile("/v5/content/(\\d+)/comment/tree");
    private static final Pattern FOLDER = Pattern.compile("/content/(\\d+)/comments/folder");
    private static final Map<BackendStandIn, GroupZoneEndpoints> BY_SERVER = new WeakHashMap<>();

    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final Map<Integer, JsonObject> posts;
    private final FindEndpoints find;
    private final ImEndpoints im;
    private final VideoEndpoints video;
    private final Set<String> reportedComments = java.util.Collections.synchronizedSet(new java.util.HashSet<>());  // ids of the comments reported

    private GroupZoneEndpoints(Object lock, Map<Integer, JsonObject> users, Map<Integer, JsonObject> posts, FindEndpoints find, ImEndpoints im,
                                VideoEndpoints video) {
        this.lock = lock;
        this.users = users;
        this.posts = posts;
        this.find = find;
        this.im = im;
        this.video = video;
    }

    /** Made with the server: the seed's announcements go to their groups. */
    public static synchronized void install(BackendStandIn server, Map<Integer, JsonObject> users, Map<Integer, JsonObject> posts,
                                            FindEndpoints find, ImEndpoints im, VideoEndpoints video, JsonObject seed) {
        BY_SERVER.put(server, new GroupZoneEndpoints(server, users, posts, find, im, video));
        JsonArray announces = seed.has("group_announces") ? seed.getAsJsonArray("group_announces") : new JsonArray();
        for (JsonElement e : announces) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            JsonObject g = find.group(a.remove("group_id").getAsString());
            if (g == null) continue;
            if (!g.has("announces")) g.add("announces", new JsonArray());
            g.getAsJsonArray("announces").add(a);
        }
    }

    public static synchronized GroupZoneEndpoints of(BackendStandIn server) {
        return BY_SERVER.get(server);
    }

    /** The whole JSON answer for one of these paths (p: query and form values), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        Matcher m;
        if (path.equals("/report/create") && me != null && "comment".equals(p.get("kind")) && p.get("ob_id") != null) {
            synchronized (lock) {
                reportedComments.add(p.get("ob_id"));
            }
            return null;
        }
        if ((m = WORKS.matcher(path)).matches()) {
            synchronized (lock) {
                return works(m.group(1), number(p.get("start"), 0), number(p.get("length"), 20), me).toString();
            }
        }
        if ((m = QUANS.matcher(path)).matches()) {
            synchronized (lock) {
                return quans(m.group(1), number(p.get("seq"), 0), number(p.get("length"), 20)).toString();
            }
        }
        if ((m = APPLY.matcher(path)).matches()) {
            JsonArray notice = null;
            String answer;
            String imId = null;
            synchronized (lock) {
                answer = find.handle(path, p, me);
                if (answer != null && JsonParser.parseString(answer).getAsJsonObject().get("state").getAsInt() == 200) {
                    notice = applyNotice(find.group(m.group(1)), me, p.getOrDefault("info", ""));
                    imId = imGroupId(find.group(m.group(1)));
                }
            }
            // posted outside the server's lock: the IM endpoints take it again to read the group
            if (notice != null) im.postToGroup(me, imId, notice);
            return answer;
        }
        if ((m = TREE.matcher(path)).matches()) {
            String answer = video.handle(path, p, me);
            JsonObject o = answer == null ? null : JsonParser.parseString(answer).getAsJsonObject();
            if (o == null || o.get("state").getAsInt() != 200) return answer;
            JsonObject all = o.getAsJsonObject("data").getAsJsonObject("all_replies");
            JsonArray shown = new JsonArray();
            int folded = 0;
            for (JsonElement e : all.getAsJsonArray("replies")) {
                if (reportedComments.contains(str(e.getAsJsonObject(), "id"))) folded++; else shown.add(e);
            }
            all.add("replies", shown);
            all.addProperty("count", String.valueOf(Integer.parseInt(str(all, "count")) - folded));
            o.getAsJsonObject("data").addProperty("folder_count", folded);
            return o.toString();
        }
        if ((m = FOLDER.matcher(path)).matches()) {
            Map<String, String> all = new LinkedHashMap<>();
            all.put("length", "1000");
            String answer = video.handle("/v5/content/" + m.group(1) + "/comment/tree", all, me);
            JsonObject o = answer == null ? null : JsonParser.parseString(answer).getAsJsonObject();
            if (o == null || o.get("state").getAsInt() != 200) return answer;
            JsonArray folded = new JsonArray();
            for (JsonElement e : o.getAsJsonObject("data").getAsJsonObject("all_replies").getAsJsonArray("replies")) {
                if (reportedComments.contains(str(e.getAsJsonObject(), "id"))) folded.add(e);
            }
            JsonObject replies = new JsonObject();
            replies.addProperty("title", "被折叠的评论");
            replies.add("replies", folded);
            JsonObject data = new JsonObject();
            data.add("folder_replies", replies);
            return ok(data).toString();
        }
        return null;
    }

    private static String imGroupId(JsonObject g) {
        return g.has("im_group_id") ? str(g, "im_group_id") : str(g, "group_id");
    }

    /** The group's members' works as feed items, newest first, after the work seq (0: from the newest). */
    private JsonObject quans(String groupId, int seq, int length) {
        JsonObject g = find.group(groupId);
        if (g == null) return error(404, "group not found", "群组不存在");
        Set<Integer> members = FindEndpoints.members(g);
        List<JsonObject> works = new ArrayList<>();
        for (JsonObject post : posts.values()) {
            int id = post.get("id").getAsInt();
            if (post.has("user_id") && members.contains(post.get("user_id").getAsInt()) && (seq <= 0 || id < seq)) works.add(post);
        }
        works.sort((a, b) -> Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt()));
        JsonArray obs = new JsonArray();
        for (JsonObject post : works.subList(0, Math.min(length, works.size()))) {
            JsonObject ob = new JsonObject();
            ob.addProperty("target_type", post.has("kind") ? str(post, "kind") : "video");
            ob.addProperty("quan_id", post.get("id").getAsInt());
            ob.addProperty("seq", str(post, "id"));
            JsonObject author = users.get(post.get("user_id").getAsInt());
            JsonObject u = new JsonObject();
            u.addProperty("id", post.get("user_id").getAsInt());
            u.addProperty("name", author != null && author.has("name") ? str(author, "name") : "");
            u.addProperty("icon", author != null && author.has("icon") ? str(author, "icon") : "");
            ob.add("user", u);
            JsonObject target = new JsonObject();
            target.addProperty("id", post.get("id").getAsInt());
            target.addProperty("name", post.has("title") ? str(post, "title") : "");
            target.addProperty("logo_url", post.has("cover") ? str(post, "cover") : "");
            ob.add("target", target);
            obs.add(ob);
        }
        JsonObject data = new JsonObject();
        data.add("obs", obs);
        return ok(data);
    }

    /** A page of the group's works, newest first, grouped by day, with the asker's role and the newest announcement. */
    private JsonObject works(String groupId, int start, int length, Integer me) {
        JsonObject g = find.group(groupId);
        if (g == null) return error(404, "group not found", "群组不存在");
        Set<Integer> members = FindEndpoints.members(g);
        List<JsonObject> works = new ArrayList<>();
        for (JsonObject post : posts.values()) {
            if (post.has("user_id") && members.contains(post.get("user_id").getAsInt())) works.add(post);
        }
        works.sort((a, b) -> Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt()));
        Map<String, JsonArray> byDay = new LinkedHashMap<>();
        int count = 0;
        for (int i = start; i < works.size() && count < length; i++, count++) {
            JsonObject post = works.get(i);
            byDay.computeIfAbsent(day(post), k -> new JsonArray()).add(item(post, me));
        }
        JsonArray obs = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byDay.entrySet()) {
            JsonObject day = new JsonObject();
            day.addProperty("created_at", e.getKey());
            day.add("items", e.getValue());
            obs.add(day);
        }
        JsonObject data = new JsonObject();
        data.addProperty("item_count", count);
        data.add("obs", obs);
        String role = GroupEndpoints.role(g, me);
        data.addProperty("role", role == null ? "0" : role);
        JsonArray announces = g.has("announces") ? g.getAsJsonArray("announces") : new JsonArray();
        if (announces.size() > 0) data.addProperty("group_notice", str(announces.get(announces.size() - 1).getAsJsonObject(), "title"));
        return ok(data);
    }

    private JsonObject item(JsonObject post, Integer me) {
        int userId = post.get("user_id").getAsInt();
        JsonObject maker = users.get(userId);
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(userId));
        user.addProperty("name", maker != null ? str(maker, "name") : "");
        user.addProperty("icon_url", maker != null ? str(maker, "icon") : "");
        user.addProperty("vip", maker != null && maker.has("vip") ? maker.get("vip").getAsInt() : 0);
        JsonObject route = new JsonObject();
        route.addProperty("page", "video");
        JsonObject routeData = new JsonObject();
        routeData.addProperty("id", post.get("id").getAsInt());
        route.add("data", routeData);
        JsonObject target = new JsonObject();
        target.add("user", user);
        target.add("route", route);
        target.addProperty("logo_url", str(post, "cover"));
        target.addProperty("desc", str(post, "title"));
        target.addProperty("time", day(post));
        target.addProperty("play_count", post.has("play_count") ? str(post, "play_count") : "0");
        target.addProperty("is_owner", me != null && me == userId);
        JsonObject item = new JsonObject();
        item.addProperty("item_id", "w" + post.get("id").getAsInt());
        item.addProperty("target_type", "video");
        item.add("target", target);
        return item;
    }

    /** The day a work was made: its created_at (a date, or seconds), else today. */
    private static String day(JsonObject post) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        if (!post.has("created_at") || post.get("created_at").isJsonNull()) return format.format(new Date());
        String at = post.get("created_at").getAsString();
        if (at.matches("\\d+")) return format.format(new Date(Long.parseLong(at) * 1000));
        return at.length() >= 10 ? at.substring(0, 10) : at;
    }

    /** The elements of the application's notice (custom message 120) for the group's chat. */
    private JsonArray applyNotice(JsonObject g, int applicant, String info) {
        JsonObject u = users.get(applicant);
        JsonObject data = new JsonObject();
        data.addProperty("group_icon", str(g, "icon_url"));
        data.addProperty("group_id", str(g, "group_id"));
        data.addProperty("group_im_id", str(g, "im_group_id"));
        data.addProperty("group_name", str(g, "name"));
        data.addProperty("title", (u != null ? str(u, "name") : "") + " 申请加入群组");
        data.addProperty("content", info.isEmpty() ? "申请理由：无" : "申请理由：" + info);
        data.addProperty("left_text", "拒绝");
        data.addProperty("left_text_color", "#666666");
        data.addProperty("left_back_color", "#F2F2F2");
        data.addProperty("right_text", "同意");
        data.addProperty("right_text_color", "#FFFFFF");
        data.addProperty("right_back_color", "#FA8E23");
        data.addProperty("user_id", String.valueOf(applicant));
        JsonObject user = new JsonObject();
        user.addProperty("logo_url", u != null ? str(u, "icon") : "");
        user.addProperty("name", u != null ? str(u, "name") : "");
        JsonObject route = new JsonObject();
        route.addProperty("page", "user");
        JsonObject routeData = new JsonObject();
        routeData.addProperty("id", applicant);
        route.add("data", routeData);
        user.add("route", route);
        JsonObject content = new JsonObject();
        content.addProperty("kind", "[群申请通知]");
        content.add("data", data);
        content.add("user", user);
        JsonObject custom = new JsonObject();
        custom.addProperty("userAction", 120);
        custom.add("content", content);
        JsonObject elem = new JsonObject();
        elem.addProperty("type", 2);
        elem.addProperty("data", Base64.getEncoder().encodeToString(custom.toString().getBytes(StandardCharsets.UTF_8)));
        elem.addProperty("desc", "[群申请通知]");
        JsonArray elems = new JsonArray();
        elems.add(elem);
        return elems;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int number(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o;
    }

    private static JsonObject error(int state, String msg, String errorMsg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        JsonObject data = new JsonObject();
        data.addProperty("error_msg", errorMsg);
        o.add("data", data);
        return o;
    }
}
