// Part of the stand-in for the app's backend server, which cannot be had here.
// The user's cloud space (StorageManageActivity, CloudDraftActivity, CloudWorkActivity):
// a user's cloud holds works, published or not (seed.json's cloud_works, each with its owner,
// kind "published" or "un_published", name, size in bytes and files), and the space is open
// when the user owns some: bought space (the user's cloud_space, in bytes) or, for a super VIP
// (vip 1), the free 3 GB once claimed (GET /v1/cloud/ssvip_cover). GET /v1/cloud/info answers
// the space, what the works use and the material space (the material records MediaEndpoints
// keeps, against their own 1 GB); GET /v1/cloud/work/list pages one kind, newest first;
// POST /v1/cloud/work/delete removes the user's works named; GET /v1/cloud/goods/info answers
// the space owned, part by part, and the goods on sale (20 GB a year, renewed once bought).
// Each answer is for the signed-in user; signed out gets 401.
// GET /v1/cloud/material/{user_id}/material_space_info: what is left of the signed-in user's
// material space (the 1 GB less the material records' bytes) and the video lengths a material may
// have (the material picker's crop: 3 to 60 seconds).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MaterialEndpoints {
    static final long VIP_FREE_SPACE = 3L << 30;
    static final long MATERIAL_SPACE = 1L << 30;
    private static final float SINGLE_PRICE = 28f;

    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final MediaEndpoints media;
    private final List<JsonObject> works = new ArrayList<>();

    public MaterialEndpoints(Object lock, Map<Integer, JsonObject> users, MediaEndpoints media, JsonObject seed) {
        this.lock = lock;
        this.users = users;
        this.media = media;
        if (seed.has("cloud_works")) {
            for (JsonElement e : seed.getAsJsonArray("cloud_works")) works.add(e.getAsJsonObject().deepCopy());
        }
    }

    public String handle(String path, String body, Map<String, String> params, Integer me) {
        switch (path) {
            case "/v1/cloud/info":
            case "/v1/cloud/ssvip_cover":
            case "/v1/cloud/work/list":
            case "/v1/cloud/work/delete":
            case "/v1/cloud/goods/info":
                break;
            default:
                if (!path.matches("/v1/cloud/material/\\d+/material_space_info")) return null;
        }
        if (me == null) return error(401, "please log in");
        synchronized (lock) {
            JsonObject user = users.get(me);
            if (user == null) return error(404, "no such user");
            switch (path) {
                case "/v1/cloud/info":
                    return ok(info(me, user));
                case "/v1/cloud/ssvip_cover":
                    if (intOf(user, "vip") != 1) return error(403, "not a super VIP");
                    user.addProperty("cloud_vip_used", 1);
                    return ok(new JsonObject());
                case "/v1/cloud/work/list":
                    return ok(list(me, params));
                case "/v1/cloud/goods/info":
                    return ok(goods(user));
                case "/v1/cloud/work/delete":
                    return delete(me, body);
                default:
                    JsonObject space = new JsonObject();
                    space.addProperty("free_material_space", Math.max(0, MATERIAL_SPACE - media.materialBytes(me)));
                    space.addProperty("duration_high", 60);
                    space.addProperty("duration_low", 3);
                    return ok(space);
            }
        }
    }

    // A work the cloud upload kept (CloudUploadEndpoints), replacing one of the same id
    void keepWork(JsonObject work) {
        synchronized (lock) {
            works.removeIf(w -> w.get("work_id").getAsString().equals(work.get("work_id").getAsString()));
            works.add(work);
        }
    }

    // What the user's open space can still take (bytes; 0 when none is open)
    long freeBytes(int me) {
        synchronized (lock) {
            JsonObject user = users.get(me);
            long space = longOf(user, "cloud_space");
            if (intOf(user, "vip") == 1 && intOf(user, "cloud_vip_used") == 1) space += VIP_FREE_SPACE;
            long used = 0;
            for (JsonObject w : works) {
                if (intOf(w, "user_id") == me) used += longOf(w, "size");
            }
            return Math.max(0, space - used);
        }
    }

    private JsonObject info(int me, JsonObject user) {
        long space = longOf(user, "cloud_space");
        int vip = intOf(user, "vip") == 1 ? 1 : 0;
        int vipUsed = intOf(user, "cloud_vip_used");
        if (vip == 1 && vipUsed == 1) space += VIP_FREE_SPACE;
        long used = 0;
        int published = 0;
        int unpublished = 0;
        for (JsonObject w : works) {
            if (intOf(w, "user_id") != me) continue;
            used += longOf(w, "size");
            if ("published".equals(w.get("kind").getAsString())) published++;
            else unpublished++;
        }
        long materialUsed = media.materialBytes(me);
        JsonObject d = new JsonObject();
        d.addProperty("status", space > 0 ? 1 : 0);
        d.addProperty("total", size(space));
        d.addProperty("used", size(used));
        d.addProperty("total_used_str", size(used));
        d.addProperty("used_percent", percent(used, space));
        d.addProperty("cloud_percent", percent(used, space));
        d.addProperty("material_percent", percent(materialUsed, space));
        d.addProperty("single_price", SINGLE_PRICE);
        d.addProperty("work_count", published + unpublished);
        d.addProperty("published_count", published);
        d.addProperty("un_published_count", unpublished);
        d.addProperty("draft_count", unpublished);
        d.addProperty("vip", vip);
        d.addProperty("vip_used", vipUsed);
        d.addProperty("vip_free_space", size(VIP_FREE_SPACE));
        JsonObject material = new JsonObject();
        material.addProperty("used", size(materialUsed));
        material.addProperty("total", size(MATERIAL_SPACE));
        material.addProperty("material_percent", percent(materialUsed, MATERIAL_SPACE));
        d.add("material_space_info", material);
        return d;
    }

    private JsonObject goods(JsonObject user) {
        long bought = longOf(user, "cloud_space");
        boolean vipFree = intOf(user, "vip") == 1 && intOf(user, "cloud_vip_used") == 1;
        JsonArray detail = new JsonArray();
        if (bought > 0) detail.add(space("购买的空间", "按年续费", bought));
        if (vipFree) detail.add(space("超级会员赠送", "会员有效期内", VIP_FREE_SPACE));
        JsonArray goods = new JsonArray();
        JsonObject good = new JsonObject();
        good.addProperty("id", "storage_20g");
        good.addProperty("name", "20GB存储空间·1年");
        good.addProperty("price", String.valueOf((int) SINGLE_PRICE));
        good.addProperty("is_recommend", true);
        good.addProperty("buy_button_type", bought > 0 ? 2 : 0);  // renew what is bought, else buy
        goods.add(good);
        JsonObject d = new JsonObject();
        d.addProperty("current_space", size(bought + (vipFree ? VIP_FREE_SPACE : 0)));
        d.add("current_space_detail", detail);
        d.add("goods", goods);
        d.addProperty("vip_space", size(VIP_FREE_SPACE));
        d.addProperty("vip_buy_button_type", intOf(user, "vip") == 1 ? 2 : 0);
        return d;
    }

    private static JsonObject space(String title, String expiration, long bytes) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("expiration", expiration);
        o.addProperty("space", size(bytes));
        return o;
    }

    private JsonObject list(int me, Map<String, String> params) {
        String kind = params.getOrDefault("kind", "published");
        int start = Integer.parseInt(params.getOrDefault("start", "0"));
        int length = Integer.parseInt(params.getOrDefault("length", "20"));
        List<JsonObject> mine = new ArrayList<>();
        for (int i = works.size() - 1; i >= 0; i--) {
            JsonObject w = works.get(i);
            if (intOf(w, "user_id") == me && kind.equals(w.get("kind").getAsString())) mine.add(w);
        }
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(mine.size(), start + length); i++) {
            JsonObject w = mine.get(i).deepCopy();
            w.addProperty("size", size(longOf(w, "size")));
            page.add(w);
        }
        JsonObject d = new JsonObject();
        d.add("work_list", page);
        return d;
    }

    private String delete(int me, String body) {
        JsonObject req = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        if (!req.has("work_list") || req.getAsJsonArray("work_list").size() == 0) return error(400, "work_list missing");
        int removed = 0;
        for (JsonElement id : req.getAsJsonArray("work_list")) {
            for (int i = works.size() - 1; i >= 0; i--) {
                JsonObject w = works.get(i);
                if (intOf(w, "user_id") == me && id.getAsString().equals(w.get("work_id").getAsString())) {
                    works.remove(i);
                    removed++;
                }
            }
        }
        if (removed == 0) return error(404, "no such work");
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "已删除" + removed + "个作品");
        o.add("data", new JsonObject());
        return o.toString();
    }

    static String size(long bytes) {
        if (bytes >= 1L << 30) return String.format("%.1fGB", bytes / (double) (1L << 30));
        if (bytes >= 1L << 20) return String.format("%.1fMB", bytes / (double) (1L << 20));
        if (bytes >= 1L << 10) return String.format("%.1fKB", bytes / (double) (1L << 10));
        return bytes + "B";
    }

    private static float percent(long part, long whole) {
        return whole <= 0 ? 0 : part * 100f / whole;
    }

    private static int intOf(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    private static long longOf(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
    }

    private static String ok(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o.toString();
    }

    private static String error(int state, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        return o.toString();
    }
}
