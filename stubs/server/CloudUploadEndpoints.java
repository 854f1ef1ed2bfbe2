// Part of the stand-in for the app's backend server, which cannot be had here: the
// works page and the cloud upload of a local draft or work, over the cloud space MaterialEndpoints
// keeps.
// - GET /v1/cloud/user/display/ask: whether the works page shows its cloud panel (for a signed-in user).
//   Its source_check names the config etags of the works the user keeps in the cloud (the
//   drafts page marks those rows uploaded).
// - POST /v1/cloud/upload/prepare (JSON: work_id, file_list of path, absolute_path, etag, file_size):
//   a first upload gets a new work id; the answer names the storage and the files the cloud does
//   not hold yet (by etag). Refused (403 云空间不足) when the user's open space cannot take them.
// - POST /v1/cloud/upload/file (JSON: work_id, file_path, file_etag, file_size, storage): one file
//   of the work went up; kept under the work.
// - POST /v1/cloud/upload/work (JSON: the work's config: work_id, name, kind draft|work, type,
//   logo_path, config_path, mp4_path): the work is kept in the user's cloud (MaterialEndpoints'
//   list: a draft as un_published, a work as published), its size the files kept under it.
// - GET /v1/cloud/goods/{id}/price: the storage goods' order page (the goods MaterialEndpoints sells).
// - POST /pay/place_order (form, commodity_id a storage goods): an order, unpaid until the payment
//   service says so at /pay/notify/cloud_storage (Alipay's stand-in does only when a test asked);
//   paid, it adds the goods' space to the user's cloud_space. /v1/order/create answers its state,
//   GET /v1/cloud/trade/{out_trade_no}/ticket its receipt. Other goods are left to PayEndpoints.
// - GET /v2/user/workdraft/count: the works page's counts (the works the user posted, the latest
//   one's cover and route).
// Each answer is for the signed-in user; signed out gets 401. handle() returns null for other paths.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class CloudUploadEndpoints {
    static final String STORAGE_GOODS = "storage_20g";
    static final long STORAGE_GOODS_SPACE = 20L << 30;
    private static final Map<BackendStandIn, CloudUploadEndpoints> BY_SERVER = new WeakHashMap<>();

    private static class Order {
        String tradeNo, way, goodsId, time;
        int payer;
        boolean paid;
    }

    private final BackendStandIn server;
    private final Map<Integer, JsonObject> users;
    private final Map<Integer, JsonObject> posts;
    private final MaterialEndpoints material;
    /** work id -> (etag -> bytes) of the files kept under it. */
    private final Map<String, Map<String, Long>> workFiles = new HashMap<>();
    /** work id -> owner. */
    private final Map<String, Integer> workOwner = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private int nextWork = 1;
    /** Owner -> (config etag -> work id) of the works kept in the cloud, for the display's source_check. */
    private final Map<Integer, Map<String, String>> cloudEtags = new HashMap<>();

    private CloudUploadEndpoints(BackendStandIn server, Map<Integer, JsonObject> users, Map<Integer, JsonObject> posts,
                                MaterialEndpoints material) {
        this.server = server;
        this.users = users;
        this.posts = posts;
        this.material = material;
    }

    /** The one instance of a stand-in (it keeps the uploads and orders for the run). */
    public static synchronized CloudUploadEndpoints of(BackendStandIn server, Map<Integer, JsonObject> users, Map<Integer, JsonObject> posts,
                                                       MaterialEndpoints material) {
        return BY_SERVER.computeIfAbsent(server, s -> new CloudUploadEndpoints(s, users, posts, material));
    }

    public String handle(String path, String body, Map<String, String> params, Integer me) {
        boolean mine;
        switch (path) {
            case "/v1/cloud/user/display/ask":
            case "/v1/cloud/upload/prepare":
            case "/v1/cloud/upload/file":
            case "/v1/cloud/upload/work":
            case "/v2/user/workdraft/count":
                mine = true;
                break;
            case "/pay/place_order":
                mine = STORAGE_GOODS.equals(params.get("commodity_id")) || STORAGE_GOODS.equals(params.get("goods_id"));
                break;
            case "/pay/notify/cloud_storage":
                return notifyPaid(params);
            case "/v1/order/create":
                synchronized (server) {
                    mine = orders.containsKey(params.get("out_trade_no"));
                }
                break;
            default:
                mine = path.matches("/v1/cloud/goods/[^/]+/price") || path.matches("/v1/cloud/trade/[^/]+/ticket");
        }
        if (!mine) return null;
        if (me == null) return error(401, "请先登录");
        synchronized (server) {
            JsonObject user = users.get(me);
            if (user == null) return error(404, "no such user");
            JsonObject req = body != null && body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
            switch (path) {
                case "/v1/cloud/user/display/ask": {
                    JsonObject d = new JsonObject();
                    d.addProperty("display", true);
                    JsonObject check = new JsonObject();  // the user's kept works by config etag
                    cloudEtags.getOrDefault(me, new HashMap<>()).forEach(check::addProperty);
                    d.add("source_check", check);
                    return ok(d);
                }
                case "/v1/cloud/upload/prepare":
                    return prepare(me, req);
                case "/v1/cloud/upload/file":
                    return keepFile(me, req);
                case "/v1/cloud/upload/work":
                    return keepWork(me, req);
                case "/v2/user/workdraft/count":
                    return counts(me);
                case "/pay/place_order":
                    return placeOrder(me, params);
                case "/v1/order/create":
                    return orderState(me, params);
                default:
                    if (path.endsWith("/price")) return goods(user, path.split("/")[4]);
                    return ticket(me, user, path.split("/")[4]);
            }
        }
    }

    private String prepare(int me, JsonObject req) {
        String workId = str(req, "work_id");
        if (workId == null || !workOwner.containsKey(workId)) {
            workId = "up" + (nextWork++);
            workOwner.put(workId, me);
            workFiles.put(workId, new LinkedHashMap<>());
        } else if (workOwner.get(workId) != me) {
            return error(403, "不是你的作品");
        }
        Map<String, Long> kept = workFiles.get(workId);
        JsonArray todo = new JsonArray();
        long bytes = 0;
        if (req.has("file_list") && req.get("file_list").isJsonArray()) {
            for (JsonElement e : req.getAsJsonArray("file_list")) {
                JsonObject f = e.getAsJsonObject();
                if (kept.containsKey(str(f, "etag"))) continue;
                bytes += f.has("file_size") ? f.get("file_size").getAsLong() : 0;
                todo.add(f);
            }
        }
        if (bytes > material.freeBytes(me)) return error(403, "云空间不足，请购买或扩容后再上传");
        JsonObject d = new JsonObject();
        d.addProperty("work_id", workId);
        d.addProperty("storage", "qcloud");
        d.add("file_list", todo);
        return ok(d);
    }

    private String keepFile(int me, JsonObject req) {
        String workId = str(req, "work_id");
        if (workId == null || !Integer.valueOf(me).equals(workOwner.get(workId))) return error(404, "作品不存在");
        if (str(req, "file_path") == null) return error(400, "file_path missing");
        workFiles.get(workId).put(str(req, "file_etag") == null ? str(req, "file_path") : str(req, "file_etag"),
                req.has("file_size") ? req.get("file_size").getAsLong() : 0);
        return ok(new JsonObject());
    }

    private String keepWork(int me, JsonObject req) {
        String workId = str(req, "work_id");
        if (workId == null || !Integer.valueOf(me).equals(workOwner.get(workId))) return error(404, "作品不存在");
        if (str(req, "config_path") == null) return error(400, "config_path missing");
        long size = 0;
        for (long b : workFiles.get(workId).values()) size += b;
        JsonObject w = new JsonObject();
        w.addProperty("work_id", workId);
        w.addProperty("user_id", me);
        w.addProperty("kind", "work".equals(str(req, "kind")) ? "published" : "un_published");
        w.addProperty("name", str(req, "name") == null ? "" : str(req, "name"));
        w.addProperty("size", size);
        w.addProperty("update_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        w.addProperty("type", str(req, "type"));
        w.addProperty("logo_path", str(req, "logo_path"));
        w.addProperty("config_path", str(req, "config_path"));
        w.addProperty("config_url", "/" + UploadEndpoints.BUCKET + "/" + str(req, "config_path"));
        if (str(req, "mp4_path") != null) w.addProperty("mp4_path", str(req, "mp4_path"));
        material.keepWork(w);
        if (str(req, "config_etag") != null) cloudEtags.computeIfAbsent(me, k -> new HashMap<>()).put(str(req, "config_etag"), workId);
        return ok(new JsonObject());
    }

    private String counts(int me) {
        int works = 0;
        JsonObject latest = null;
        for (JsonObject p : posts.values()) {
            if (p.has("user_id") && p.get("user_id").getAsInt() == me) {
                works++;
                if (latest == null || p.get("id").getAsInt() > latest.get("id").getAsInt()) latest = p;
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("uploadwork_count", works);
        d.addProperty("show_redesign_state", true);
        if (latest != null) {
            JsonObject preview = new JsonObject();
            preview.addProperty("logo_url", latest.has("cover") ? server.baseUrl() + latest.get("cover").getAsString() : "");
            JsonObject route = new JsonObject();
            route.addProperty("page", "video");
            JsonObject data = new JsonObject();
            data.addProperty("id", latest.get("id").getAsInt());
            route.add("data", data);
            preview.add("video_route", route);
            d.add("uploadwork_preview", preview);
        }
        return ok(d);
    }

    private String goods(JsonObject user, String goodsId) {
        if (!STORAGE_GOODS.equals(goodsId)) return error(404, "商品不存在");
        JsonObject d = new JsonObject();
        d.addProperty("title", "购买云空间");
        d.addProperty("user_name", user.has("name") ? user.get("name").getAsString() : "");
        d.addProperty("goods_name", "20GB存储空间");
        d.addProperty("goods_price", "28");
        d.addProperty("goods_time", "1年（至" + LocalDate.now().plusYears(1) + "）");
        d.addProperty("goods_pay_price_text", "实付：￥28");
        d.addProperty("goods_discount", "");
        d.addProperty("help_info", "购买须知");
        d.addProperty("help_url", server.baseUrl() + "/page/user/cloud_agreement");
        return ok(d);
    }

    private String placeOrder(int me, Map<String, String> p) {
        Order o = new Order();
        o.tradeNo = UUID.randomUUID().toString().replace("-", "");
        o.way = p.get("way");
        o.goodsId = STORAGE_GOODS;
        o.payer = me;
        o.time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        orders.put(o.tradeNo, o);
        JsonObject d = new JsonObject();
        d.addProperty("out_trade_no", o.tradeNo);
        if ("zfb".equals(o.way)) {
            d.addProperty("pay_info", "out_trade_no=" + o.tradeNo + "&total_amount=28.0"
                    + "&subject=" + URLEncoder.encode("20GB存储空间", StandardCharsets.UTF_8)
                    + "&notify_url=" + URLEncoder.encode(server.baseUrl() + "/pay/notify/cloud_storage", StandardCharsets.UTF_8));
        } else if ("others".equals(o.way)) {
            d.addProperty("url", server.baseUrl() + "/pay/others/" + o.tradeNo);
        }
        return ok(d);
    }

    private String orderState(int me, Map<String, String> p) {
        Order o = orders.get(p.get("out_trade_no"));
        if (o == null || o.payer != me) return error(404, "订单不存在");
        JsonObject d = new JsonObject();
        d.addProperty("out_trade_no", o.tradeNo);
        d.addProperty("goods_id", o.goodsId);
        d.addProperty("pay_status", o.paid ? 1 : 0);
        return ok(d);
    }

    /** The payment service's word that an order was paid: the goods' space is added once. */
    private String notifyPaid(Map<String, String> p) {
        synchronized (server) {
            Order o = orders.get(p.get("out_trade_no"));
            if (o == null || !"TRADE_SUCCESS".equals(p.get("trade_status"))) return error(400, "fail");
            if (!o.paid) {
                o.paid = true;
                JsonObject u = users.get(o.payer);
                long had = u.has("cloud_space") ? u.get("cloud_space").getAsLong() : 0;
                u.addProperty("cloud_space", had + STORAGE_GOODS_SPACE);
            }
            return error(200, "success");
        }
    }

    private String ticket(int me, JsonObject user, String tradeNo) {
        Order o = orders.get(tradeNo);
        if (o == null || o.payer != me) return error(404, "订单不存在");
        if (!o.paid) return error(402, "订单未支付");
        JsonObject d = new JsonObject();
        d.addProperty("order_number", o.tradeNo);
        d.addProperty("deal_time", o.time);
        d.addProperty("price", "￥28");
        d.addProperty("user_name", user.has("name") ? user.get("name").getAsString() : "");
        d.addProperty("title", "20GB存储空间");
        d.addProperty("user_id", String.valueOf(me));
        d.addProperty("cloud_valid_time", LocalDate.now().plusYears(1).toString());
        return ok(d);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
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
