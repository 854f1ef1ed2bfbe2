// Part of the stand-in for the app's backend server, which cannot be had here: the talent
// page's 达人榜 and the creation pages. It keeps nothing of its own:
// - GET /v1/group/talent/show/week and /month: the users who put most in their groups' spaces
//   (GroupSpaceEndpoints' feeds) in the seven or thirty days up to today, most first, each with the
//   group they put most in; users with none are left out.
// - GET /v1/creation/themes (page, length): the creation themes, which are seed.json's
//   "template_categories" (as HomeCreationEndpoints makes each one a theme), a page at a time; each theme
//   carries the page to ask next and its first template's cover.
// - GET /workroom/material/producer_list (video_id, start, length): a work's co-creation ranking: the
//   work (one of seed.json's "cooperations" works) and its maker, and the users who made works in the
//   same cooperation, most works first (then most likes), the first three crowned, each with the
//   signed-in user's follow state and the route to their page.
// - GET /station/location_aggregation (province_code, seq, length): the same-city page: the works of the
//   users who live in the province (seed.json's "user_provinces", user id -> province code), newest first,
//   those before the work seq on (0: from the newest), with the provinces to pick from ("provinces"), the
//   province's name, the count of its works and the seq to ask the next page from.
// handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Supplier;

public class TalentRankEndpoints {
    private static final Map<BackendStandIn, TalentRankEndpoints> BY_SERVER = new WeakHashMap<>();

    /** Made with the server (its seed is read only then); of() finds it again for each request. */
    static synchronized void install(BackendStandIn server, Map<Integer, JsonObject> users, Map<Integer, JsonObject> posts, Set<String> follows,
                                     FindEndpoints find, Supplier<Collection<JsonObject>> spaceFeeds, JsonObject seed, Supplier<String> baseUrl) {
        BY_SERVER.put(server, new TalentRankEndpoints(server, users, posts, follows, find, spaceFeeds, seed, baseUrl));
    }

    static synchronized TalentRankEndpoints of(BackendStandIn server) {
        return BY_SERVER.get(server);
    }
    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final Map<Integer, JsonObject> posts;
    private final Set<String> follows;  // "userId:targetId"
    private final FindEndpoints find;
    private final Supplier<Collection<JsonObject>> spaceFeeds;
    private final JsonObject seed;
    private final Supplier<String> baseUrl;

    public TalentRankEndpoints(Object lock, Map<Integer, JsonObject> users, Map<Integer, JsonObject> posts, Set<String> follows,
                              FindEndpoints find, Supplier<Collection<JsonObject>> spaceFeeds, JsonObject seed, Supplier<String> baseUrl) {
        this.lock = lock;
        this.users = users;
        this.posts = posts;
        this.follows = follows;
        this.find = find;
        this.spaceFeeds = spaceFeeds;
        this.seed = seed;
        this.baseUrl = baseUrl;
    }

    /** The whole JSON answer for one of these paths (p: the query values, me: the signed-in user or null), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        synchronized (lock) {
            switch (path) {
                case "/v1/group/talent/show/week":
                    return ok(talents(7, "week_info")).toString();
                case "/v1/group/talent/show/month":
                    return ok(talents(30, "month_info")).toString();
                case "/v1/creation/themes":
                    return ok(themes(number(p.get("page")), p.containsKey("length") ? number(p.get("length")) : 10)).toString();
                case "/workroom/material/producer_list":
                    return ok(producers(number(p.get("video_id")), number(p.get("start")),
                            p.containsKey("length") ? number(p.get("length")) : 20, me)).toString();
                case "/station/location_aggregation":
                    return ok(sameCity(String.valueOf(number(p.get("province_code"))), Long.parseLong(p.getOrDefault("seq", "0")),
                            p.containsKey("length") ? number(p.get("length")) : 20)).toString();
                default:
                    return null;
            }
        }
    }

    private JsonObject talents(int days, String key) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar c = Calendar.getInstance();
        String end = day.format(c.getTime());
        c.add(Calendar.DAY_OF_MONTH, -(days - 1));
        String begin = day.format(c.getTime());
        Map<Integer, Map<String, Integer>> byUser = new LinkedHashMap<>();  // user -> group -> feeds
        for (JsonObject f : spaceFeeds.get()) {
            String at = str(f, "created_at");
            if (at.compareTo(begin) < 0 || at.compareTo(end) > 0 || !f.has("user_id") || f.get("user_id").isJsonNull()) continue;
            byUser.computeIfAbsent(f.get("user_id").getAsInt(), u -> new LinkedHashMap<>())
                    .merge(str(f, "group_id"), 1, Integer::sum);
        }
        List<Integer> ranked = new ArrayList<>(byUser.keySet());
        ranked.sort((a, b) -> total(byUser.get(b)) - total(byUser.get(a)));
        JsonArray list = new JsonArray();
        for (int id : ranked) {
            String best = null;
            for (Map.Entry<String, Integer> e : byUser.get(id).entrySet()) {
                if (best == null || e.getValue() > byUser.get(id).get(best)) best = e.getKey();
            }
            JsonObject group = find.group(best);
            JsonObject t = new JsonObject();
            t.add("user", user(id));
            t.addProperty("group_name", group == null ? "" : str(group, "name"));
            list.add(t);
        }
        JsonObject data = new JsonObject();
        data.addProperty("begin_date", begin);
        data.addProperty("end_date", end);
        data.add(key, list);
        return data;
    }

    private static int total(Map<String, Integer> counts) {
        int n = 0;
        for (int v : counts.values()) n += v;
        return n;
    }

    private JsonObject user(int id) {
        JsonObject held = users.get(id);
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("name", held == null ? "" : str(held, "name"));
        u.addProperty("icon_url", held == null ? "" : str(held, "icon"));
        u.addProperty("pendant_url", held == null ? "" : str(held, "pendant_url"));
        return u;
    }

    private JsonObject themes(int page, int length) {
        JsonArray cats = seed.has("template_categories") ? seed.getAsJsonArray("template_categories") : new JsonArray();
        JsonArray themes = new JsonArray();
        for (int i = page * length; i < cats.size() && i < (page + 1) * length; i++) {
            JsonObject cat = cats.get(i).getAsJsonObject();
            int id = cat.get("category_id").getAsInt();
            JsonArray templates = cat.has("templates") ? cat.getAsJsonArray("templates") : new JsonArray();
            JsonObject t = new JsonObject();
            t.addProperty("id", id);
            t.addProperty("theme_id", id);
            t.addProperty("name", str(cat, "name"));
            t.addProperty("text_desc", str(cat, "desc"));
            t.addProperty("logo_url", templates.size() == 0 ? "" : baseUrl.get() + "/files/cover/" + templates.get(0).getAsInt() + ".png");
            t.addProperty("page", page + 1);
            themes.add(t);
        }
        JsonObject data = new JsonObject();
        data.add("themes", themes);
        return data;
    }

    private JsonObject producers(int videoId, int start, int length, Integer me) {
        JsonObject data = new JsonObject();
        JsonArray rankings = new JsonArray();
        data.add("rankings", rankings);
        JsonArray cooperations = seed.has("cooperations") ? seed.getAsJsonArray("cooperations") : new JsonArray();
        for (JsonElement e : cooperations) {
            JsonArray works = e.getAsJsonObject().has("works") ? e.getAsJsonObject().getAsJsonArray("works") : new JsonArray();
            JsonObject work = null;
            for (JsonElement w : works) if (w.getAsJsonObject().get("id").getAsInt() == videoId) work = w.getAsJsonObject();
            if (work == null) continue;
            data.addProperty("video_name", str(work, "name"));
            JsonObject maker = user(work.get("user_id").getAsInt());
            maker.addProperty("follow_state", followState(me, work.get("user_id").getAsInt()));
            data.add("user_info", maker);
            Map<Integer, int[]> counts = new LinkedHashMap<>();  // user -> {works, likes}
            for (JsonElement w : works) {
                int[] n = counts.computeIfAbsent(w.getAsJsonObject().get("user_id").getAsInt(), u -> new int[2]);
                n[0]++;
                n[1] += w.getAsJsonObject().has("like_count") ? w.getAsJsonObject().get("like_count").getAsInt() : 0;
            }
            List<Integer> ranked = new ArrayList<>(counts.keySet());
            ranked.sort((a, b) -> counts.get(b)[0] != counts.get(a)[0] ? counts.get(b)[0] - counts.get(a)[0] : counts.get(b)[1] - counts.get(a)[1]);
            for (int i = start; i < ranked.size() && i < start + length; i++) {
                int id = ranked.get(i);
                JsonObject r = user(id);
                r.addProperty("id", String.valueOf(id));
                r.addProperty("crown", i < 3 ? i + 1 : 0);
                r.addProperty("follow_state", followState(me, id));
                JsonObject route = new JsonObject();
                route.addProperty("page", "user");
                JsonObject routeData = new JsonObject();
                routeData.addProperty("id", id);
                route.add("data", routeData);
                r.add("route", route);
                rankings.add(r);
            }
        }
        return data;
    }

    private JsonObject sameCity(String code, long seq, int length) {
        JsonObject homes = seed.has("user_provinces") ? seed.getAsJsonObject("user_provinces") : new JsonObject();
        JsonArray provinces = seed.has("provinces") ? seed.getAsJsonArray("provinces") : new JsonArray();
        List<JsonObject> works = new ArrayList<>();
        for (JsonObject post : posts.values()) {
            String home = post.has("user_id") ? str(homes, post.get("user_id").getAsString()) : "";
            if (code.equals(home)) works.add(post);
        }
        works.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
        JsonArray obs = new JsonArray();
        long next = seq;
        for (JsonObject post : works) {
            int id = post.get("id").getAsInt();
            if (seq > 0 && id >= seq) continue;
            if (obs.size() == length) break;
            obs.add(sameCityItem(post));
            next = id;
        }
        String name = "";
        for (JsonElement e : provinces) {
            if (code.equals(str(e.getAsJsonObject(), "province_code"))) name = str(e.getAsJsonObject(), "province_name");
        }
        JsonObject data = new JsonObject();
        data.add("obs", obs);
        data.add("provinces", provinces.deepCopy());
        data.addProperty("province_name", name);
        data.addProperty("seq", next);
        data.addProperty("num", works.size());
        return data;
    }

    /** A work as the same-city feed shows it: a video ("video") or an album ("content"), with its maker. */
    private JsonObject sameCityItem(JsonObject post) {
        int id = post.get("id").getAsInt();
        boolean video = "video".equals(str(post, "kind"));
        int makerId = post.get("user_id").getAsInt();
        JsonObject maker = user(makerId);
        maker.addProperty("id", String.valueOf(makerId));
        JsonObject userRoute = new JsonObject();
        userRoute.addProperty("page", "user");
        JsonObject userData = new JsonObject();
        userData.addProperty("id", makerId);
        userRoute.add("data", userData);
        maker.add("route", userRoute);
        JsonObject route = new JsonObject();
        route.addProperty("page", "video");
        JsonObject routeData = new JsonObject();
        routeData.addProperty("id", id);
        routeData.addProperty("place", "location");
        route.add("data", routeData);
        JsonObject d = new JsonObject();
        d.addProperty("id", String.valueOf(id));
        d.addProperty("desc", str(post, "title"));
        d.addProperty("distance", "");
        d.add("user", maker);
        d.add("route", route);
        if (video) {
            d.addProperty("logo_url", str(post, "cover"));
            d.addProperty("width", post.has("width") ? post.get("width").getAsInt() : 720);
            d.addProperty("height", post.has("height") ? post.get("height").getAsInt() : 1280);
        } else {
            JsonObject logo = new JsonObject();
            logo.addProperty("logo_path", str(post, "cover"));
            d.add("logo_url", logo);
            d.addProperty("photo_count", post.has("photo_count") ? post.get("photo_count").getAsInt() : 0);
            d.add("user_route", userRoute.deepCopy());
        }
        JsonObject item = new JsonObject();
        item.addProperty("target_type", video ? "video" : "content");
        item.add("data", d);
        return item;
    }

    private int followState(Integer me, int target) {
        return me != null && follows.contains(me + ":" + target) ? 1 : 0;
    }

    private static int number(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o;
    }
}
