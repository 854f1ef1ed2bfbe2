// Part of the stand-in for the app's backend server, which cannot be had here: the group
// rankings of the talent page (ExcellentGroupFragment, PerfectMemberFragment). It keeps nothing of its
// own: it ranks the groups FindEndpoints keeps, the excellent groups by their members (most first), and
// last week's active groups (the seven days up to today) by the feeds their members put in the group
// space in those days (GroupSpaceEndpoints), leaving out groups with none. handle() returns null for
// every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

public class GroupRankEndpoints {
    private final Object lock;
    private final FindEndpoints find;
    private final Supplier<Collection<JsonObject>> spaceFeeds;

    public GroupRankEndpoints(Object lock, FindEndpoints find, Supplier<Collection<JsonObject>> spaceFeeds) {
        this.lock = lock;
        this.find = find;
        this.spaceFeeds = spaceFeeds;
    }

    /** The whole JSON answer for one of these paths, else null. */
    public String handle(String path) {
        synchronized (lock) {
            if (path.equals("/v1/group/rank/excellent")) {
                JsonObject data = new JsonObject();
                data.add("list", list(find.byMembers()));
                return ok(data).toString();
            }
            if (path.equals("/v1/group/rank/last_week_active")) {
                return ok(lastWeek()).toString();
            }
            return null;
        }
    }

    private JsonObject lastWeek() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar c = Calendar.getInstance();
        String end = day.format(c.getTime());
        c.add(Calendar.DAY_OF_MONTH, -6);
        String begin = day.format(c.getTime());
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject f : spaceFeeds.get()) {
            String at = f.has("created_at") ? f.get("created_at").getAsString() : "";
            if (at.compareTo(begin) >= 0 && at.compareTo(end) <= 0) {
                counts.merge(f.get("group_id").getAsString(), 1, Integer::sum);
            }
        }
        List<JsonObject> active = new ArrayList<>();
        for (JsonObject g : find.byMembers()) {
            if (counts.containsKey(g.get("group_id").getAsString())) active.add(g);
        }
        active.sort((a, b) -> counts.get(b.get("group_id").getAsString()) - counts.get(a.get("group_id").getAsString()));
        JsonObject data = new JsonObject();
        data.addProperty("begin_date", begin);
        data.addProperty("end_date", end);
        data.add("list", list(active));
        return data;
    }

    /** Groups as ExcellentGroupBean.GroupBean rows. */
    private static JsonArray list(List<JsonObject> groups) {
        JsonArray list = new JsonArray();
        for (JsonObject g : groups) {
            JsonObject d = new JsonObject();
            d.addProperty("group_id", g.get("group_id").getAsString());
            d.addProperty("name", str(g, "name"));
            d.addProperty("desc", str(g, "desc"));
            d.addProperty("icon_url", str(g, "icon_url"));
            d.addProperty("group_pendant", str(g, "group_pendant"));
            d.addProperty("member_count", FindEndpoints.members(g).size());
            d.add("tags", g.has("tags") ? g.getAsJsonArray("tags").deepCopy() : new JsonArray());
            d.add("route", FindEndpoints.groupRoute(g));
            list.add(d);
        }
        return list;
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
