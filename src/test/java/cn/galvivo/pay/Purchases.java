package cn.galvivo.pay;

import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;

import cn.galvivo.net.ServerHandler;

/**
 * A test's own purchase: the signed-in user orders goods from the server at base and pays the order
 * through the payment stand-in, told to pay the next order (PayTask.payNextOrder).
 */
public final class Purchases {
    private Purchases() {
    }

    public static void buy(String base, String goodsId) throws Exception {
        JSONObject order = ServerHandler.postJsonObject(base + "/pay/place_order", new JSONObject().put("commodity_id", goodsId).put("way", "zfb"));
        PayTask.payNextOrder();
        new PayTask(null).payV2(order.getJSONObject("data").getString("pay_info"), true);
    }
}
