// Part of the stand-in for the app's backend server, which cannot be had here: the
// gifts sent to works and the diamonds bought with money.
// - GET /v2/video/gift/list: the gifts (GIFTS) and the signed-in user's diamonds (kept by
//   RedBagEndpoints) and beans; GET /v1/video/gift/send {video_id|user_id, gift_id, num}: the gifts'
//   price is taken from the sender's diamonds (401001 when they do not cover it) and the gifts kept
//   on the work; answers the diamonds left.
// - GET /v1/pay/goods_info/diamond: the diamond goods for money (GOODS) and the user's
//   diamonds; /custom_diamond {money}: a goods of that price (10 diamonds a yuan), kept to be ordered.
// - POST /pay/place_order for one of these goods: an order, unpaid until the payment service says
//   at /pay/notify/zfb that it was paid (then its diamonds go to the user, once); /v1/order/create
//   {out_trade_no}: whether it was paid. Orders of other goods are left to PayEndpoints.
// - POST /v2/video/{id}/play_record: each user's play records of a work (duration, position);
//   POST /dm/report/{event}: the recommendation play reports, kept in order; POST /v1/video/play
//   {video_id, action, ...} (a play's start or end) and POST /cv_video/video/play/error_report (a
//   video file the player could not read) are kept in order too (plays).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoGiftEndpoints {
    /** The gifts: id, name, price in diamonds. */
    static final Object[][] GIFTS = {
            {"g1", "小红花", 1},
            {"g2", "棒棒糖", 10},
            {"g3", "跑车", 100},
    };
    /** The diamond goods for money: id, diamonds, price in yuan. */
    private static final Object[][] GOODS = {
            {101, 60, 6},
            {102, 300, 30},
            {103, 980, 98},
    };
    private static final Pattern PLAY_RECORD = Pattern.compile("/v2/video/(\\d+)/play_record");
    private static final Pattern DM_REPORT = Pattern.compile("/dm/report/(\\w+)");

    private static class Order {
        String tradeNo;
        int goodsId, diamonds, user;
        boolean paid;
    }

    private final BackendStandIn standIn;
    private final RedBagEndpoints redBag;
    private final Map<Integer, Object[]> customGoods = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    /** work id -> gift id -> how many were sent to it */
    final Map<Integer, Map<String, Integer>> workGifts = new LinkedHashMap<>();
    /** "user/work" -> the last play record {duration, position} */
    final Map<String, int[]> playRecords = new LinkedHashMap<>();
    final List<String> dmReports = new ArrayList<>();
    /** The plays and unreadable video files the app reported, in order: the path and its values. */
    final List<String> plays = new ArrayList<>();
    /** Each gift send to a work, in order: {work id, sender id, gift id, number} (KtvWorkEndpoints' gift flow) */
    final List<Object[]> sends = new ArrayList<>();
    private int nextCustom = 1001;

    public VideoGiftEndpoints(BackendStandIn standIn, RedBagEndpoints redBag) {
        this.standIn = standIn;
        this.redBag = redBag;
    }

    /** The whole JSON answer for one of these paths (me: the signed-in user or null), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        synchronized (standIn) {
            Matcher record = PLAY_RECORD.matcher(path);
            Matcher report = DM_REPORT.matcher(path);
            switch (path) {
                case "/v2/video/gift/list":
                    return giftList(me);
                case "/v1/video/gift/send":
                    return sendGift(p, me);
                case "/v1/pay/goods_info/diamond":
                    return goodsInfo(me);
                case "/v1/pay/goods_info/custom_diamond":
                    return customGoods(p);
                case "/pay/place_order":
                    return placeOrder(p, me);
                case "/v1/order/create":
                    return orderState(p, me);
                case "/pay/notify/zfb":
                    return notifyPaid(p);
                case "/v1/video/play":
                case "/cv_video/video/play/error_report":
                    plays.add(path + " " + new com.google.gson.Gson().toJson(p));
                    return ok(new JsonObject());
            }
            if (record.matches()) {
                if (me == null) return error(401, "请先登录");
                playRecords.put(me + "/" + record.group(1), new int[]{number(p.get("duration")), number(p.get("position"))});
                return ok(new JsonObject());
            }
            if (report.matches()) {
                dmReports.add(report.group(1) + " " + p.get("scene_id") + " " + p.get("item_id"));
                return ok(new JsonObject());
            }
            return null;
        }
    }

    private String giftList(Integer me) {
        if (me == null) return error(401, "请先登录");
        JsonObject d = new JsonObject();
        d.addProperty("diamond_count", String.valueOf(redBag.diamonds(me)));
        d.addProperty("bean_count", "0");
        JsonArray list = new JsonArray();
        for (Object[] g : GIFTS) {
            JsonObject o = new JsonObject();
            o.addProperty("gift_id", (String) g[0]);
            o.addProperty("name", (String) g[1]);
            o.addProperty("price", String.valueOf(g[2]));
            o.addProperty("kind", "diamond_gift");
            o.addProperty("icon", "");
            list.add(o);
        }
        d.add("gift_list", list);
        return ok(d);
    }

    /** The diamonds of the gifts kept on a work. */
    int diamondsOn(int work) {
        int n = 0;
        for (Map.Entry<String, Integer> e : workGifts.getOrDefault(work, new LinkedHashMap<>()).entrySet()) {
            for (Object[] g : GIFTS) if (g[0].equals(e.getKey())) n += (Integer) g[2] * e.getValue();
        }
        return n;
    }

    private String sendGift(Map<String, String> p, Integer me) {
        if (me == null) return error(401, "请先登录");
        Object[] gift = null;
        for (Object[] g : GIFTS) {
            if (g[0].equals(p.get("gift_id"))) gift = g;
        }
        int num = number(p.get("num"));
        if (gift == null || num < 1) return error(400, "礼物不存在");
        int cost = (Integer) gift[2] * num;
        if (redBag.diamonds(me) < cost) return error(401001, "当前余额不足");
        redBag.diamonds.put(me, redBag.diamonds(me) - cost);
        int work = number(p.get("video_id"));
        workGifts.computeIfAbsent(work, w -> new LinkedHashMap<>()).merge((String) gift[0], num, Integer::sum);
        synchronized (this) { sends.add(0, new Object[]{work, me, gift[0], num}); }  // the work's gift flow
        JsonObject d = new JsonObject();
        d.addProperty("diamond_count", String.valueOf(redBag.diamonds(me)));
        d.addProperty("bean_count", "0");
        return ok(d);
    }

    private String goodsInfo(Integer me) {
        JsonObject d = new JsonObject();
        if (me == null) {
            d.addProperty("error_msg", "请先登录");
            return ok(d);
        }
        d.addProperty("diamond_count", String.valueOf(redBag.diamonds(me)));
        d.addProperty("discount_rate", 1);
        d.addProperty("desc", "钻石可用于给作品送礼");
        JsonArray goods = new JsonArray();
        for (Object[] g : GOODS) {
            goods.add(goods(g, g[0] == GOODS[0][0] ? 1 : 0));
        }
        d.add("goods", goods);
        return ok(d);
    }

    private static JsonObject goods(Object[] g, int isDefault) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(g[0]));
        o.addProperty("name", g[1] + "钻石");
        o.addProperty("display_price", "¥" + g[2]);
        o.addProperty("isDefault", isDefault);
        return o;
    }

    private String customGoods(Map<String, String> p) {
        int money = number(p.get("money"));
        Object[] g = {nextCustom++, money * 10, money};
        customGoods.put((Integer) g[0], g);
        return ok(goods(g, 0));
    }

    private Object[] goodsById(String id) {
        for (Object[] g : GOODS) {
            if (String.valueOf(g[0]).equals(id)) return g;
        }
        return customGoods.get(number(id));
    }

    private String placeOrder(Map<String, String> p, Integer me) {
        Object[] g = goodsById(p.containsKey("commodity_id") ? p.get("commodity_id") : p.get("goods_id"));
        if (g == null) return null;
        if (me == null) return error(401, "请先登录");
        Order o = new Order();
        o.tradeNo = UUID.randomUUID().toString().replace("-", "");
        o.goodsId = (Integer) g[0];
        o.diamonds = (Integer) g[1];
        o.user = me;
        orders.put(o.tradeNo, o);
        JsonObject d = new JsonObject();
        d.addProperty("out_trade_no", o.tradeNo);
        d.addProperty("pay_info", "out_trade_no=" + o.tradeNo + "&total_amount=" + g[2]
                + "&subject=" + URLEncoder.encode(g[1] + "钻石", StandardCharsets.UTF_8)
                + "&notify_url=" + URLEncoder.encode(standIn.baseUrl() + "/pay/notify/zfb", StandardCharsets.UTF_8));
        return ok(d);
    }

    /** A test's own call: the user bought these diamonds, the order paid as the payment service tells it. */
    public void paidOrder(int user, int diamonds) {
        synchronized (standIn) {
            Order o = new Order();
            o.tradeNo = UUID.randomUUID().toString().replace("-", "");
            o.diamonds = diamonds;
            o.user = user;
            o.paid = true;
            orders.put(o.tradeNo, o);
            redBag.diamonds.put(user, redBag.diamonds(user) + diamonds);
        }
    }

    private String orderState(Map<String, String> p, Integer me) {
        Order o = orders.get(p.get("out_trade_no"));
        if (o == null) return null;
        if (me == null || o.user != me) return error(404, "订单不存在");
        JsonObject d = new JsonObject();
        d.addProperty("out_trade_no", o.tradeNo);
        d.addProperty("goods_id", o.goodsId);
        d.addProperty("pay_status", o.paid ? 1 : 0);
        return ok(d);
    }

    private String notifyPaid(Map<String, String> p) {
        Order o = orders.get(p.get("out_trade_no"));
        if (o == null) return null;
        if (!"TRADE_SUCCESS".equals(p.get("trade_status"))) return error(400, "fail");
        if (!o.paid) {
            o.paid = true;
            redBag.diamonds.put(o.user, redBag.diamonds(o.user) + o.diamonds);
        }
        return error(200, "success");
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return 0;
        }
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
