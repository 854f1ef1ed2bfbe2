package cn.galvivo.handler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.config.ApiUrls;
import cn.galvivo.bean.Commodity;
import cn.galvivo.bean.CreateOrderResponse;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.util.LogUtil;
import json.JsonUtil;

/**
 * The VIP goods and their orders on the server, for the VIP order page. Both calls block: run them
 * off the main thread.
 */
public class CommodityHandler {

    /** The goods offer goodId, as bought for userId (null: for the signed-in user); null on failure. */
    public static Commodity getCommodity(Integer goodId, Integer userId) {
        Map<String, String> params = new HashMap<>();
        params.put("good_id", String.valueOf(goodId));
        if (userId != null) {
            params.put("user_id", String.valueOf(userId));
        }
        JSONObject resJson = ServerHandler.getJsonWithParams(ApiUrls.COMMODITY_URL, params);
        try {
            if (resJson.getInt("state") == 200) {
                return JsonUtil.fromJson(resJson.getJSONObject("data").toString(), Commodity.class);
            }
        } catch (JSONException e) {
            LogUtil.error(e);
        }
        return null;
    }

    /**
     * Whether the server has the order tradeNo (paid by way "wx" or "zfb") for the goods paid. user
     * is the signed-in buyer when buying for themself (null for another user); the VIP state a paid
     * order gives is kept by the server and comes back with the user's data.
     */
    public static boolean verifyOrder(String way, String tradeNo, Integer commodityId, User user) {
        CreateOrderResponse resp = ServerHandler.createOrder(way, tradeNo, String.valueOf(commodityId));
        return resp != null && resp.pay_status == 1;
    }

    /**
     * Places an order for the goods with the server (POST /pay/place_order, as PayHelper does) to be
     * paid by way ("wx" or "zfb") for userId (null: the signed-in user). The order's data
     * (out_trade_no and what the payment app is started with), or null when none was placed.
     */
    public static JSONObject placeOrder(String way, Integer commodityId, String place, Integer userId) {
        Map<String, String> params = new HashMap<>();
        params.put("way", way);
        params.put("place", place);
        params.put("commodity_id", String.valueOf(commodityId));
        if (userId != null) {
            params.put("for_user_id", String.valueOf(userId));
        }
        JSONObject resJson = ServerHandler.requestPostForm(ApiUrls.apiBaseUrl + "/pay/place_order", params);
        try {
            if (resJson.getInt("state") == 200) {
                return resJson.getJSONObject("data");
            }
        } catch (JSONException e) {
            LogUtil.error(e);
        }
        return null;
    }
}
