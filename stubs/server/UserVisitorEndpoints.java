// Part of the stand-in for the app's backend server, which cannot be had here: the visitors of a
// user's page. A signed-in user's GET of another user's page (/v1/user/{id}/user_page/info,
// which MineEndpoints answers) is kept as a visit; GET /v3/user/visitor answers the signed-in user's
// visitors a page at a time (page from 1, length rows): one row per visitor per day, newest day
// first, with how many times the visitor came in all, the visitor's works, and the counts of
// visitors today and in all; a user without VIP gets the VIP card (buy_vip, the three latest
// visitors, the member_center route). handle() returns null for every other path, and for the
// page visit it only notes. POST /v1/user/update_background keeps the signed-in user's profile
// background (logo_path, logo_etag; an empty path is refused), which the user's info then carries.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserVisitorEndpoints {
    private static final Pattern USER_PAGE = Pattern.compile("/v1/user/(\\d+)/user_page/info");

    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final Map<Integer, JsonObject> posts;
    /** Each visit: visitor, visited user, time in ms; oldest first. */
    private final List<long[]> visits = new ArrayList<>();

    public UserVisitorEndpoints(Object lock, Map<Integer, JsonObject> users, Map<Integer, JsonObject> posts) {
        this.lock = lock;
        this.users = users;
        this.posts = posts;
    }

    /** The whole JSON answer for one of these paths (me: the signed-in user or null), else null. */
    public String handle(String path, Map<String, String> params, Integer me) {
        synchronized (lock) {
            Matcher m = USER_PAGE.matcher(path);
            if (m.matches()) {
                int host = Integer.parseInt(m.group(1));
                if (me != null && me != host && users.containsKey(host)) {
                    visits.add(new long[]{me, host, System.currentTimeMillis()});
                }
                return null;
            }
            if (path.equals("/v1/user/update_background")) {
                if (me == null || !users.containsKey(me)) return error(401, "please log in").toString();
                String logo = params.get("logo_path");
                if (logo == null || logo.trim().isEmpty()) return error(400, "logo_path is empty").toString();
                users.get(me).addProperty("logo_path", logo);
                users.get(me).addProperty("logo_etag", params.getOrDefault("logo_etag", ""));
                JsonObject o = new JsonObject();
                o.addProperty("state", 200);
                o.addProperty("msg", "ok");
                o.add("data", new JsonObject());
                return o.toString();
            }
            if (path.equals("/v3/user/visitor")) {
                if (me == null || !users.containsKey(me)) return error(401, "please log in").toString();
                return visitors(me, number(params.get("page"), 1), number(params.get("length"), 10)).toString();
            }
            return null;
        }
    }

    private JsonObject visitors(int me, int page, int length) {
        SimpleDateFormat day = new SimpleDateFormat("MM-dd", Locale.CHINA);
        SimpleDateFormat hour = new SimpleDateFormat("HH:mm", Locale.CHINA);
        String today = day.format(new Date());
        // newest first: one row per visitor and day (its latest visit that day)
        Map<String, Map<Integer, Long>> byDay = new LinkedHashMap<>();
        Map<Integer, Integer> times = new LinkedHashMap<>();
        Set<Integer> all = new HashSet<>();
        Set<Integer> todays = new HashSet<>();
        List<Integer> latest = new ArrayList<>();
        for (int i = visits.size() - 1; i >= 0; i--) {
            long[] v = visits.get(i);
            if (v[1] != me) continue;
            int visitor = (int) v[0];
            String d = day.format(new Date(v[2]));
            byDay.computeIfAbsent(d, k -> new LinkedHashMap<>()).putIfAbsent(visitor, v[2]);
            times.merge(visitor, 1, Integer::sum);
            all.add(visitor);
            if (d.equals(today)) todays.add(visitor);
            if (!latest.contains(visitor)) latest.add(visitor);
        }
        int from = (Math.max(page, 1) - 1) * length, row = 0;
        JsonArray groups = new JsonArray();
        for (Map.Entry<String, Map<Integer, Long>> e : byDay.entrySet()) {
            JsonArray rows = new JsonArray();
            for (Map.Entry<Integer, Long> u : e.getValue().entrySet()) {
                if (row++ < from || rows.size() + rowsIn(groups) >= length) continue;
                JsonObject r = new JsonObject();
                r.add("user", user(u.getKey()));
                r.addProperty("visit_time", hour.format(new Date(u.getValue())));
                r.addProperty("visit_count", times.get(u.getKey()));
                r.addProperty("on_duty", 0);
                r.addProperty("video_count", worksOf(u.getKey()));
                r.addProperty("topic_content_count", 0);
                rows.add(r);
            }
            if (rows.size() == 0) continue;
            JsonObject g = new JsonObject();
            g.addProperty("visit_date", e.getKey());
            g.addProperty("count", e.getValue().size());
            g.add("users", rows);
            groups.add(g);
        }
        JsonObject r = new JsonObject();
        r.addProperty("today_visitor_count", todays.size());
        r.addProperty("total_visitor_count", all.size());
        r.add("visitor_group", groups);
        JsonObject u = users.get(me);
        boolean vip = u.has("vip") && u.get("vip").getAsInt() > 0;
        r.addProperty("buy_vip", vip ? 0 : 1);
        JsonArray card = new JsonArray();
        if (!vip) {
            for (int id : latest.subList(0, Math.min(3, latest.size()))) {
                JsonObject c = new JsonObject();
                c.addProperty("user_id", id);
                c.addProperty("name", text(users.get(id), "name"));
                c.addProperty("icon_url", text(users.get(id), "icon"));
                card.add(c);
            }
            JsonObject route = new JsonObject();
            route.addProperty("page", "member_center");
            route.add("data", new JsonObject());
            r.add("route", route);
        }
        r.add("visitor_list", card);
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", r);
        return o;
    }

    private static int rowsIn(JsonArray groups) {
        int n = 0;
        for (JsonElement g : groups) n += g.getAsJsonObject().getAsJsonArray("users").size();
        return n;
    }

    private JsonObject user(int id) {
        JsonObject u = users.get(id);
        JsonObject r = new JsonObject();
        r.addProperty("user_id", id);
        r.addProperty("user_name", text(u, "name"));
        r.addProperty("icon_url", text(u, "icon"));
        r.addProperty("pendant_url", text(u, "pendant_url"));
        r.addProperty("gender", text(u, "gender"));
        r.addProperty("location", text(u, "location"));
        return r;
    }

    private int worksOf(int userId) {
        int n = 0;
        for (JsonObject p : posts.values()) {
            if (p.has("user_id") && p.get("user_id").getAsInt() == userId) n++;
        }
        return n;
    }

    private static int number(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String text(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject error(int state, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        return o;
    }
}
