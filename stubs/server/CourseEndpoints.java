// Part of the stand-in for the app's backend server, which cannot be had here: the courses. It keeps
// the courses of seed.json's "courses" (schedule id, room, teacher, start time, whether the class
// has started, how many students it takes) and, per course, the students enrolled and those now in
// the room. A student is enrolled on first joining the room while places are left (a full course
// refuses a new student; enrolled students may come back); the course's room answers its members,
// and the end page answers the teacher and the other courses. It also keeps the cooperations
// (collaborative projects) of seed.json's "cooperations": each with its initiator, its members and
// how many it takes, and its works (the seed's works; "good" ones are marked is_fine). The info page
// answers the project and a page of its members (initiator first, user_type 0), the works list a
// page of works, and a join adds the signed-in user while places are left (a full project refuses).
// handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CourseEndpoints {
    private static final Pattern ROOM = Pattern.compile("/course/(\\d+)/(update|join|members|quit|end_recommend|end_info|start|end|book)");

    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final Map<String, JsonObject> courses = new LinkedHashMap<>();  // room id -> course
    private final Map<String, Set<Integer>> enrolled = new LinkedHashMap<>();
    private final Map<String, Set<Integer>> inRoom = new LinkedHashMap<>();
    private final Set<String> follows;  // "userId:targetId", kept by BackendStandIn
    private final Map<Integer, JsonObject> cooperations = new LinkedHashMap<>();  // project id -> project
    private final Map<Integer, Set<Integer>> cooperators = new LinkedHashMap<>();  // project id -> members, initiator first

    public CourseEndpoints(Object lock, Map<Integer, JsonObject> users, Set<String> follows, JsonObject seed) {
        this.lock = lock;
        this.users = users;
        this.follows = follows;
        if (seed.has("cooperations")) {
            for (JsonElement e : seed.getAsJsonArray("cooperations")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                int id = c.get("id").getAsInt();
                Set<Integer> members = new LinkedHashSet<>();
                members.add(c.get("initiators_id").getAsInt());
                if (c.has("members")) {
                    for (JsonElement u : c.getAsJsonArray("members")) members.add(u.getAsInt());
                }
                cooperations.put(id, c);
                cooperators.put(id, members);
            }
        }
        if (seed.has("courses")) {
            for (JsonElement e : seed.getAsJsonArray("courses")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                String room = c.get("room_id").getAsString();
                courses.put(room, c);
                Set<Integer> students = new LinkedHashSet<>();
                if (c.has("students")) {
                    for (JsonElement s : c.getAsJsonArray("students")) students.add(s.getAsInt());
                }
                enrolled.put(room, students);
                inRoom.put(room, new LinkedHashSet<>());
            }
        }
    }

    /** The whole JSON answer for one of these paths (p: the query and form values, me: the signed-in user or null), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        synchronized (lock) {
            if (path.equals("/course/create_room")) {
                JsonObject c = bySchedule(p.get("skd_id"));
                if (c == null) return error(404, "课程不存在");
                JsonObject d = new JsonObject();
                d.addProperty("living", c.get("is_start").getAsInt());
                d.addProperty("room_name", c.get("room_name").getAsString());
                d.addProperty("room_id", c.get("room_id").getAsString());
                d.addProperty("room_creator", name(c.get("creator_id").getAsInt()));
                d.addProperty("room_time", time(c));
                return ok(d);
            }
            if (path.startsWith("/workroom/material/synergy_project/")) return cooperation(path.substring(35), p, me);
            Matcher m = ROOM.matcher(path);
            if (!m.matches()) return null;
            String room = m.group(1);
            JsonObject c = courses.get(room);
            if (c == null) return error(404, "课程不存在");
            switch (m.group(2)) {
                case "update":
                    return me == null ? error(401, "请先登录") : ok(new com.google.gson.JsonPrimitive(""));
                case "join":
                    return join(c, room, me);
                case "members":
                    return ok(members(c, room));
                case "quit":
                    if (me != null) inRoom.get(room).remove(me);
                    return ok(new com.google.gson.JsonPrimitive(""));
                case "start":
                    if (me == null || me != c.get("creator_id").getAsInt()) return error(403, "只有讲师可以开课");
                    c.addProperty("is_start", 1);
                    return ok(new com.google.gson.JsonPrimitive(""));
                case "end":
                    if (me == null || me != c.get("creator_id").getAsInt()) return error(403, "只有讲师可以下课");
                    c.addProperty("is_start", 0);
                    inRoom.get(room).clear();
                    return ok(new com.google.gson.JsonPrimitive(""));
                case "end_info":
                    return ok(endInfo(c, room));
                case "end_recommend":
                    return ok(endRecommend(c, me));
                default:  // book: no goods are sold with the stand-in's courses
                    return error(403, "该课程暂无可选商品");
            }
        }
    }

    private String join(JsonObject c, String room, Integer me) {
        if (me == null) return error(401, "请先登录");
        Set<Integer> students = enrolled.get(room);
        boolean teacher = me == c.get("creator_id").getAsInt();
        if (!teacher && !students.contains(me)) {
            if (students.size() >= c.get("member_limit").getAsInt()) return error(403, "课程名额已满，无法加入");
            students.add(me);
        }
        inRoom.get(room).add(me);
        JsonObject d = new JsonObject();
        d.add("creator", user(c.get("creator_id").getAsInt(), me));
        d.addProperty("role", teacher ? 1 : 0);
        d.addProperty("living", c.get("is_start").getAsInt());
        d.addProperty("is_start", c.get("is_start").getAsInt());
        d.addProperty("room_name", c.get("room_name").getAsString());
        d.addProperty("start_time", c.get("start_time").getAsLong());
        d.addProperty("server_time", System.currentTimeMillis());
        d.addProperty("member_count", inRoom.get(room).size());
        JsonObject live = new JsonObject();
        live.addProperty("fps", 15);
        live.addProperty("videoBitRate", 800);
        // This userSig is built from the user id alone, whereas TRTC accepts only a UserSig signed
        // with the application's key for that user id, so TRTC would refuse this value when
        // entering a room.
        live.addProperty("userSig", "stand-in-" + me);
        live.addProperty("isTrtc", true);
        d.add("live_param", live);
        return ok(d);
    }

    private JsonObject members(JsonObject c, String room) {
        JsonObject d = new JsonObject();
        d.add("upper", user(c.get("creator_id").getAsInt(), null));
        JsonArray list = new JsonArray();
        for (Integer u : inRoom.get(room)) list.add(user(u, null));
        d.add("users", list);
        d.addProperty("member_count", inRoom.get(room).size());
        d.addProperty("is_start", c.get("is_start").getAsInt());
        d.addProperty("living", c.get("is_start").getAsInt());
        return d;
    }

    private JsonObject endInfo(JsonObject c, String room) {
        JsonObject d = new JsonObject();
        d.add("user", user(c.get("creator_id").getAsInt(), null));
        d.addProperty("watch_count", String.valueOf(enrolled.get(room).size()));
        d.addProperty("live_time", "");
        d.addProperty("live_income", "0");
        d.addProperty("live_fans", "0");
        return d;
    }

    private JsonObject endRecommend(JsonObject c, Integer me) {
        JsonObject d = new JsonObject();
        d.add("user", user(c.get("creator_id").getAsInt(), me));
        d.addProperty("desc", "你参加了《" + c.get("room_name").getAsString() + "》");
        JsonArray list = new JsonArray();
        for (JsonObject o : courses.values()) {
            if (o == c) continue;
            JsonObject r = new JsonObject();
            r.addProperty("title", o.get("room_name").getAsString());
            r.addProperty("time", time(o));
            r.addProperty("lecturer", name(o.get("creator_id").getAsInt()));
            r.add("user", user(o.get("creator_id").getAsInt(), me));
            r.addProperty("state", o.get("is_start").getAsInt() == 1 ? 1 : 2);
            r.addProperty("target_course_id", o.get("skd_id").getAsInt());
            r.add("route", route(o));
            list.add(r);
        }
        d.add("recommend_list", list);
        d.add("live_list", new JsonArray());
        return d;
    }

    /** A course's classroom route: {page: cr, data: {skd_id}}, as UnifyJumpHandler reads it. */
    static JsonObject route(JsonObject course) {
        JsonObject data = new JsonObject();
        data.addProperty("skd_id", course.get("skd_id").getAsInt());
        JsonObject r = new JsonObject();
        r.addProperty("page", "cr");
        r.add("data", data);
        return r;
    }

    private JsonObject bySchedule(String skd) {
        for (JsonObject c : courses.values()) {
            if (c.get("skd_id").getAsString().equals(skd)) return c;
        }
        return null;
    }

    private JsonObject user(int id, Integer me) {
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("name", name(id));
        JsonObject held = users.get(id);
        u.addProperty("icon_url", held != null && held.has("icon") ? held.get("icon").getAsString() : "");
        return u;
    }

    private String name(int id) {
        JsonObject held = users.get(id);
        return held != null && held.has("name") ? held.get("name").getAsString() : "" + id;
    }

    private static String time(JsonObject c) {
        long start = c.get("start_time").getAsLong();
        return start == 0 ? "" : new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(start));
    }

    /** The cooperation paths under /workroom/material/synergy_project/. */
    private String cooperation(String what, Map<String, String> p, Integer me) {
        JsonObject c = p.containsKey("project_id") ? cooperations.get(intOf(p.get("project_id"), 0)) : null;
        if (!what.equals("project_info_whit_user") && !what.equals("video_list") && !what.equals("join_project")) return null;
        if (c == null) return error(404, "项目不存在");
        int id = c.get("id").getAsInt();
        Set<Integer> members = cooperators.get(id);
        switch (what) {
            case "project_info_whit_user": {
                JsonObject d = new JsonObject();
                d.addProperty("is_joinded", me != null && members.contains(me));
                for (String k : new String[]{"id", "initiators_id", "material_count", "icon", "project_desc", "project_name", "project_goal", "region"}) {
                    if (c.has(k)) d.add(k, c.get(k));
                }
                d.addProperty("user_count", members.size());
                d.addProperty("video_count", works(c).size());
                JsonArray list = new JsonArray();
                int start = intOf(p.get("start"), 0), length = intOf(p.get("length"), 20), i = 0;
                int initiator = c.get("initiators_id").getAsInt();
                for (int u : members) {
                    if (i++ < start) continue;
                    if (list.size() >= length) break;
                    JsonObject m = user(u, me);
                    m.addProperty("user_type", u == initiator ? 0 : 1);
                    m.addProperty("follow_state", me != null && follows.contains(me + ":" + u) ? 1 : 0);
                    int followers = 0;
                    for (String f : follows) if (f.endsWith(":" + u)) followers++;
                    m.addProperty("followers", followers);
                    int joined = 0;
                    for (Set<Integer> s : cooperators.values()) if (s.contains(u)) joined++;
                    m.addProperty("join_project_num", joined);
                    JsonObject held = users.get(u);
                    m.addProperty("is_talent", held != null && held.has("talent") && held.get("talent").getAsBoolean());
                    m.add("route", userRoute(u));
                    list.add(m);
                }
                d.add("user_list", list);
                return ok(d);
            }
            case "video_list": {
                boolean good = "good".equals(p.get("type"));
                JsonArray list = new JsonArray();
                int start = intOf(p.get("start"), 0), length = intOf(p.get("length"), 10), i = 0;
                for (JsonElement e : works(c)) {
                    JsonObject w = e.getAsJsonObject();
                    if (good && !(w.has("is_fine") && w.get("is_fine").getAsInt() == 1)) continue;
                    if (i++ < start) continue;
                    if (list.size() >= length) break;
                    JsonObject o = w.deepCopy();
                    o.add("user", user(w.get("user_id").getAsInt(), me));
                    list.add(o);
                }
                JsonObject d = new JsonObject();
                d.add("list", list);
                return ok(d);
            }
            default: {  // join_project
                if (me == null) return error(401, "请先登录");
                if (members.contains(me)) return error(400, "你已加入该项目");
                if (c.has("member_limit") && members.size() >= c.get("member_limit").getAsInt()) return error(400, "项目成员已满");
                members.add(me);
                return ok(new JsonObject());
            }
        }
    }

    /** The cooperation of this id, or null (a work made for it joins its works, CooperationWorkEndpoints). */
    JsonObject project(int id) {
        return cooperations.get(id);
    }

    private static JsonArray works(JsonObject c) {
        return c.has("works") ? c.getAsJsonArray("works") : new JsonArray();
    }

    private static JsonObject userRoute(int id) {
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        JsonObject r = new JsonObject();
        r.addProperty("page", "user");
        r.add("data", data);
        return r;
    }

    private static int intOf(String v, int otherwise) {
        try {
            return v == null ? otherwise : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static String ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o.toString();
    }

    static String error(int state, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        return o.toString();
    }

    // The courses kept, for the user page's 教程 tab (UserPageTabEndpoints)
    java.util.Collection<JsonObject> courses() {
        return courses.values();
    }

    // A course of its room id (the course room's gifts, CourseGiftEndpoints), else null
    JsonObject course(String roomId) {
        return courses.get(roomId);
    }
}
