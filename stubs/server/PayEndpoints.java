// Part of the stand-in for the app's backend server, which cannot be had here: the VIP goods and
// their payment orders. It keeps every order placed (who placed it, for whom, which goods, which
// way) and its state: an order is unpaid until the payment service tells this server at its
// notify_url that it was paid (Alipay's stand-in does so only when a test has called
// PayTask.payNextOrder()); then the order is paid once and the user it was bought for has VIP on.
// Users start with VIP off. handle() answers these paths and returns null for every other path.
package server;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PayEndpoints {
    /** A goods offer: id, name, price (yuan), months of VIP, what it gives. */
    static final Object[][] GOODS = {
            {1, "VIP会员 1个月", 15.0, 1, new String[]{"高清作品", "专属模板", "去除水印", "专属挂件"}},
            {2, "VIP会员 12个月", 128.0, 12, new String[]{"高清作品", "专属模板", "去除水印", "专属标识", "专属挂件"}},
    };

    private static class Order {
        String tradeNo, way, place;
        int goodsId, payer, forUser;
        boolean paid;
        String paidOn;  // when the payment service said so (the receipt's deal time)
    }

    private final BackendStandIn standIn;
    private final Map<Integer, JsonObject> users;
    private final Map<String, Order> orders = new LinkedHashMap<>();

    public PayEndpoints(BackendStandIn standIn, Map<Integer, JsonObject> users) {
        this.standIn = standIn;
        this.users = users;
    }

    /** The whole JSON answer for one of these paths (me: the signed-in user or null), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        switch (path) {
            case "/v1/commodity":
            case "/pay/place_order":
            case "/v1/order/create":
            case "/pay/notify/zfb":
                break;
            default:
                return null;
        }
        synchronized (standIn) {
            try {
                switch (path) {
                    case "/v1/commodity":
                        return commodity(p);
                    case "/pay/place_order":
                        return placeOrder(p, me);
                    case "/v1/order/create":
                        return orderState(p, me);
                    default:
                        return notifyPaid(p);
                }
            } catch (JSONException e) {
                return error(500, e.getMessage());
            }
        }
    }

    private static Object[] goods(String id) {
        for (Object[] g : GOODS) {
            if (String.valueOf(g[0]).equals(id)) return g;
        }
        return null;
    }

    private String commodity(Map<String, String> p) throws JSONException {
        Object[] g = goods(p.containsKey("good_id") ? p.get("good_id") : p.get("buy_vip"));
        if (g == null) return error(404, "商品不存在");
        LocalDate today = LocalDate.now();
        return ok(new JSONObject().put("id", g[0]).put("name", g[1]).put("pay_price", g[2])
                .put("start_time", today.toString()).put("end_time", today.plusMonths((Integer) g[3]).toString())
                .put("tags", new JSONArray((String[]) g[4])));
    }

    private String placeOrder(Map<String, String> p, Integer me) throws JSONException {
        if (me == null) return error(401, "请先登录");
        Object[] g = goods(p.containsKey("commodity_id") ? p.get("commodity_id") : p.get("goods_id"));
        if (g == null) return error(404, "商品不存在");
        Order o = new Order();
        o.tradeNo = UUID.randomUUID().toString().replace("-", "");
        o.way = p.get("way");
        o.place = p.get("place");
        o.goodsId = (Integer) g[0];
        o.payer = me;
        o.forUser = p.get("for_user_id") != null ? Integer.parseInt(p.get("for_user_id")) : me;
        orders.put(o.tradeNo, o);
        JSONObject data = new JSONObject().put("out_trade_no", o.tradeNo);
        if ("zfb".equals(o.way)) {
            data.put("pay_info", "out_trade_no=" + o.tradeNo + "&total_amount=" + g[2]
                    + "&subject=" + URLEncoder.encode((String) g[1], StandardCharsets.UTF_8)
                    + "&notify_url=" + URLEncoder.encode(standIn.baseUrl() + "/pay/notify/zfb", StandardCharsets.UTF_8));
        } else if ("wx".equals(o.way) || "wx3".equals(o.way)) {
            data.put("mch_id", "stand-in").put("switch", 1).put("prepay_params", new JSONObject()
                    .put("app_id", "YOUR_WX_APP_ID").put("partner_id", "stand-in").put("prepay_id", "wx" + o.tradeNo)
                    .put("package", "Sign=WXPay").put("nonce_str", o.tradeNo.substring(0, 16))
                    .put("time_stamp", String.valueOf(System.currentTimeMillis() / 1000))
                    .put("sign", "stand-in").put("sign_type", "MD5"));
        } else if ("others".equals(o.way)) {
            data.put("url", standIn.baseUrl() + "/pay/others/" + o.tradeNo);
        }
        return ok(data);
    }

    private String orderState(Map<String, String> p, Integer me) throws JSONException {
        if (me == null) return error(401, "请先登录");
        Order o = orders.get(p.get("out_trade_no"));
        if (o == null || o.payer != me) return error(404, "订单不存在");
        return ok(new JSONObject().put("out_trade_no", o.tradeNo).put("goods_id", o.goodsId)
                .put("pay_status", o.paid ? 1 : 0));
    }

    /** The payment service's word that an order was paid. */
    private String notifyPaid(Map<String, String> p) {
        Order o = orders.get(p.get("out_trade_no"));
        if (o == null || !"TRADE_SUCCESS".equals(p.get("trade_status"))) return error(400, "fail");
        if (!o.paid) {
            o.paid = true;
            o.paidOn = java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ');
            JsonObject u = users.get(o.forUser);
            if (u != null) u.addProperty("vip", 1);
        }
        return error(200, "success");
    }

    // A paid order's receipt for its payer (VipTicketEndpoints), else null (unpaid, unknown, another's)
    JSONObject receipt(String tradeNo, Integer me) throws JSONException {
        synchronized (standIn) {
            Order o = orders.get(tradeNo);
            if (o == null || me == null || o.payer != me || !o.paid) return null;
            Object[] g = goods(String.valueOf(o.goodsId));
            JsonObject u = users.get(o.forUser);
            return new JSONObject().put("order_id", o.tradeNo).put("vip_name_time", g[1]).put("order_price", g[2] + "元")
                    .put("user_id", String.valueOf(o.forUser)).put("user_name", u != null && u.has("name") ? u.get("name").getAsString() : "")
                    .put("deal_time", o.paidOn).put("vip_valid_time", LocalDate.parse(o.paidOn.substring(0, 10)).plusMonths((Integer) g[3]).toString());
        }
    }

    private static String ok(Object data) throws JSONException {
        return new JSONObject().put("state", 200).put("msg", "").put("data", data).toString();
    }

    private static String error(int state, String msg) {
        try {
            return new JSONObject().put("state", state).put("msg", msg).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
