// Part of the stand-in for the app's backend server, which cannot be had here: the older live dialogs' host
// options and guards.
// GET /live/host_options: the older host option dialog's grid (LiveOptionDialog), seed.json's
// "live_host_options" (kind, title, logo_url) as {options: [...]}. Invented path: no file declares
// where the dialog's getHostOptions goes.
// GET /guardian/{room_id}/list (GuardRequestManager.fetchGuardList, the older guard recharge dialog):
// the room's host (anchor_info), seed.json's "live_guard" goods (good_id, days, profit, profit_ori,
// isfirst, price in diamonds) and privileges (icon, name), the host's guardians kept here (user_info,
// days left, contrs: diamonds given for the guard), their number, is_anchor for the host, is_login.
// GET /guardian/{room_id}/goods/buy/{good_id}: a signed-in viewer (401 without; the host: 400; an
// unknown room or good: 404) pays the good's price from the diamonds RedBagEndpoints keeps; too few
// diamonds answer 501 with data.error_msg and take nothing; else the guard's days are added to what
// the viewer already has for that host. GET /guardian/{host_id}/goods/buy_outside/{good_id} (the newer
// guard dialog, LiveModelViewGuardV600): the same purchase, named by the host (404 for no such user).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LiveGuardEndpoints {
    private static final Pattern GUARD_LIST = Pattern.compile("/guardian/(\\d+)/list");
    private static final Pattern GUARD_BUY = Pattern.compile("/guardian/(\\d+)/goods/buy/(\\w+)");
    private static final Pattern GUARD_BUY_OUTSIDE = Pattern.compile("/guardian/(\\d+)/goods/buy_outside/(\\w+)");
    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final LiveEndpoints live;
    private final RedBagEndpoints wallet;
    private final JsonArray hostOptions;
    private final JsonArray guardGoods;
    private final JsonArray guardPrivileges;
    /** host -> (guardian -> {days, contrs}) */
    private final Map<Integer, Map<Integer, int[]>> guardians = new LinkedHashMap<>();

    public LiveGuardEndpoints(Object lock, Map<Integer, JsonObject> users, LiveEndpoints live, RedBagEndpoints wallet, JsonObject seed) {
        this.lock = lock;
        this.users = users;
        this.live = live;
        this.wallet = wallet;
        this.hostOptions = seed.has("live_host_options") ? seed.getAsJsonArray("live_host_options") : new JsonArray();
        JsonObject guard = seed.has("live_guard") ? seed.getAsJsonObject("live_guard") : new JsonObject();
        this.guardGoods = guard.has("goods") ? guard.getAsJsonArray("goods") : new JsonArray();
        this.guardPrivileges = guard.has("privileges") ? guard.getAsJsonArray("privileges") : new JsonArray();
    }

    public String handle(String path, Map<String, String> p, Integer me) {
        if (path.equals("/live/host_options")) {
            JsonObject data = new JsonObject();
            data.add("options", hostOptions.deepCopy());
            return answer(data);
        }
        Matcher list = GUARD_LIST.matcher(path);
        if (list.matches()) return guardList(Integer.parseInt(list.group(1)), me);
        Matcher buy = GUARD_BUY.matcher(path);
        if (buy.matches()) {
            JsonObject room = live.room(Integer.parseInt(buy.group(1)));
            if (me != null && room == null) return error(404, "直播间不存在");
            return buyGuard(room == null ? 0 : room.get("host_id").getAsInt(), buy.group(2), me);
        }
        Matcher outside = GUARD_BUY_OUTSIDE.matcher(path);
        if (outside.matches()) {
            int host = Integer.parseInt(outside.group(1));
            synchronized (lock) {
                if (me != null && !users.containsKey(host)) return error(404, "主播不存在");
            }
            return buyGuard(host, outside.group(2), me);
        }
        return null;
    }

    private String guardList(int roomId, Integer me) {
        JsonObject room = live.room(roomId);
        if (room == null) return error(404, "直播间不存在");
        int host = room.get("host_id").getAsInt();
        JsonObject data = new JsonObject();
        data.add("anchor_info", userInfo(host));
        JsonArray goods = new JsonArray();
        for (JsonElement g : guardGoods) {
            JsonObject good = g.getAsJsonObject().deepCopy();
            good.remove("price");
            goods.add(good);
        }
        data.add("goods_list", goods);
        data.add("privilege", guardPrivileges.deepCopy());
        JsonArray list = new JsonArray();
        synchronized (lock) {
            for (Map.Entry<Integer, int[]> e : guardians.getOrDefault(host, new LinkedHashMap<>()).entrySet()) {
                JsonObject item = new JsonObject();
                item.add("user_info", userInfo(e.getKey()));
                item.addProperty("days", e.getValue()[0]);
                item.addProperty("contrs", String.valueOf(e.getValue()[1]));
                list.add(item);
            }
        }
        data.add("guardian_list", list);
        data.addProperty("guardian_num", list.size());
        data.addProperty("is_anchor", me != null && me == host ? 1 : 0);
        data.addProperty("is_login", me != null ? 1 : 0);
        return answer(data);
    }

    private String buyGuard(int host, String goodId, Integer me) {
        if (me == null) return error(401, "please log in");
        if (host == me) return error(400, "不能守护自己");
        JsonObject good = null;
        for (JsonElement g : guardGoods) {
            if (g.getAsJsonObject().get("good_id").getAsString().equals(goodId)) good = g.getAsJsonObject();
        }
        if (good == null) return error(404, "守护商品不存在");
        int price = good.get("price").getAsInt();
        int days = Integer.parseInt(good.get("days").getAsString().replaceAll("\\D", ""));
        synchronized (wallet) {
            int have = wallet.diamonds(me);
            if (have < price) {
                JsonObject data = new JsonObject();
                data.addProperty("error_msg", "钻石不足，请先充值");
                JsonObject answer = new JsonObject();
                answer.addProperty("state", 501);
                answer.addProperty("msg", "钻石不足");
                answer.add("data", data);
                return answer.toString();
            }
            wallet.diamonds.put(me, have - price);
        }
        synchronized (lock) {
            int[] kept = guardians.computeIfAbsent(host, h -> new LinkedHashMap<>()).computeIfAbsent(me, u -> new int[2]);
            kept[0] += days;
            kept[1] += price;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.addProperty("msg", "守护开通成功");
        answer.add("data", new JsonObject());
        return answer.toString();
    }

    private JsonObject userInfo(int id) {
        JsonObject info = new JsonObject();
        info.addProperty("id", String.valueOf(id));
        synchronized (lock) {
            JsonObject u = users.get(id);
            info.addProperty("name", u != null && u.has("name") ? u.get("name").getAsString() : "");
            info.addProperty("icon_url", u != null && u.has("icon") ? u.get("icon").getAsString() : "");
        }
        return info;
    }

    private static String answer(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.addProperty("msg", "ok");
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
