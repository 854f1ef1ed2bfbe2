// Part of the stand-in for the app's backend server, which cannot be had here: a VIP
// order's receipt (GET /v1/pay/ticket), read by VipOrderCompleteActivity. Only a
// paid order's payer gets it (PayEndpoints.receipt); an unpaid, unknown or another's order is refused.
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class VipTicketEndpoints {
    private final PayEndpoints pay;

    public VipTicketEndpoints(PayEndpoints pay) {
        this.pay = pay;
    }

    /** The whole JSON answer for /v1/pay/ticket, else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        if (!"/v1/pay/ticket".equals(path)) return null;
        try {
            JSONObject receipt = pay.receipt(p.get("out_trade_no"), me);
            if (receipt != null) return new JSONObject().put("state", 200).put("msg", "").put("data", receipt).toString();
            return new JSONObject().put("state", me == null ? 401 : 403).put("msg", me == null ? "请先登录" : "订单未支付").toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
