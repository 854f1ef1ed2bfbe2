// Part of the stand-in for the app's backend server, which cannot be had here: the gifts of
// the course room (CourseSendGiftDialog, place "course_live"), over the courses CourseEndpoints keeps and the
// users' diamonds (RedBagEndpoints). The gifts are seed.json's "live_gifts" (gift_id, name, price in diamonds, icon).
// - GET /v1/live/gift_infos {room_id, place=course_live}: the gifts and the signed-in user's diamonds (answered as
//   the answer's data); null for another place (a live room's gifts are R3_live3's).
// - GET /v1/live/send_gift {room_id, gift_id, target_user_id, count}: signed in (401); the course of that room
//   (404) and its teacher as the target (400); the price times count is taken from the sender's diamonds
//   (401001 "当前余额不足" when they do not cover it), the course keeps the diamonds its teacher got
//   ("gift_diamonds"); answers the diamonds left.
// Other paths answer null.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.WeakHashMap;

public class CourseGiftEndpoints {
    private static final Map<BackendStandIn, CourseGiftEndpoints> BY_SERVER = new WeakHashMap<>();

    private final CourseEndpoints courses;
    private final RedBagEndpoints wallet;
    private final JsonArray gifts;

    /** Made with the server (its seed is read only then); of() finds it again for each request. */
    static synchronized void install(BackendStandIn server, CourseEndpoints courses, RedBagEndpoints wallet, JsonObject seed) {
        BY_SERVER.put(server, new CourseGiftEndpoints(courses, wallet, seed));
    }

    static synchronized CourseGiftEndpoints of(BackendStandIn server) {
        return BY_SERVER.get(server);
    }

    private CourseGiftEndpoints(CourseEndpoints courses, RedBagEndpoints wallet, JsonObject seed) {
        this.courses = courses;
        this.wallet = wallet;
        this.gifts = seed.has("live_gifts") ? seed.getAsJsonArray("live_gifts") : new JsonArray();
    }

    /** The whole JSON answer for one of these paths (p: the query values; me: the signed-in user or null), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        if (path.equals("/v1/live/gift_infos") && "course_live".equals(p.get("place"))) return giftInfos(me);
        if (path.equals("/v1/live/send_gift")) return send(p.get("room_id"), p.get("gift_id"), p.get("target_user_id"), p.get("count"), me);
        return null;
    }

    private String giftInfos(Integer me) {
        JsonObject infos = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonElement e : gifts) {
            JsonObject g = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("gift_id", g.get("gift_id"));
            item.add("name", g.get("name"));
            item.add("price", g.get("price"));
            item.add("icon", g.get("icon"));
            item.addProperty("type", 0);
            list.add(item);
        }
        infos.add("gift_list", list);
        infos.add("guardian_list", new JsonArray());
        infos.add("box_list", new JsonArray());
        synchronized (wallet) {
            infos.addProperty("diamond_count", String.valueOf(me == null ? 0 : wallet.diamonds(me)));
        }
        infos.addProperty("bean_count", "0");
        return CourseEndpoints.ok(infos);
    }

    private String send(String roomId, String giftId, String target, String count, Integer me) {
        if (me == null) return CourseEndpoints.error(401, "请先登录");
        JsonObject course = courses.course(roomId);
        if (course == null) return CourseEndpoints.error(404, "课程不存在");
        if (!course.get("creator_id").getAsString().equals(target)) return CourseEndpoints.error(400, "只能送给本课老师");
        JsonObject gift = null;
        for (JsonElement e : gifts) {
            if (e.getAsJsonObject().get("gift_id").getAsString().equals(giftId)) gift = e.getAsJsonObject();
        }
        if (gift == null) return CourseEndpoints.error(404, "礼物不存在");
        int n = count == null ? 1 : Math.max(1, Integer.parseInt(count));
        int price = gift.get("price").getAsInt() * n;
        int left;
        synchronized (wallet) {
            int have = wallet.diamonds(me);
            if (have < price) {
                JsonObject data = new JsonObject();
                data.addProperty("error_msg", "当前余额不足");
                data.addProperty("diamond_count", String.valueOf(have));
                JsonObject o = new JsonObject();
                o.addProperty("state", 401001);
                o.addProperty("msg", "当前余额不足");
                o.add("data", data);
                return o.toString();
            }
            left = have - price;
            wallet.diamonds.put(me, left);
        }
        synchronized (courses) {
            course.addProperty("gift_diamonds", (course.has("gift_diamonds") ? course.get("gift_diamonds").getAsInt() : 0) + price);
        }
        JsonObject data = new JsonObject();
        data.addProperty("diamond_count", String.valueOf(left));
        data.addProperty("bean_count", "0");
        data.add("gift_id", gift.get("gift_id"));
        data.addProperty("ts", System.currentTimeMillis());
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "赠送成功");
        o.add("data", data);
        return o.toString();
    }
}
