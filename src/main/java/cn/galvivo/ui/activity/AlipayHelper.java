package cn.galvivo.ui.activity;

import android.app.Activity;
import android.os.AsyncTask;

import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;

import java.util.Map;

import cn.galvivo.R;
import cn.galvivo.callback.ActionCallback;
import cn.galvivo.handler.CommodityHandler;
import cn.galvivo.util.ToastUtil;

/**
 * Paying for a VIP goods offer with Alipay: places the order with the server, hands its pay_info
 * to Alipay and tells the callback "success" (Alipay's resultStatus 9000) or "fail". The order's
 * trade number stays here for the page to have the server confirm the payment.
 */
public class AlipayHelper {
    private final Activity activity;
    private String tradeNo;

    public AlipayHelper(Activity activity) {
        this.activity = activity;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void pay(final Integer commodityId, final String place, final Integer userId, final ActionCallback callback) {
        new AsyncTask<Object, Integer, String>() {
            @Override
            protected String doInBackground(Object... params) {
                JSONObject order = CommodityHandler.placeOrder("zfb", commodityId, place, userId);
                if (order == null) {
                    return null;
                }
                tradeNo = order.optString("out_trade_no");
                Map<String, String> result = new PayTask(activity).payV2(order.optString("pay_info"), true);
                return result.get("resultStatus");
            }

            @Override
            protected void onPostExecute(String resultStatus) {
                if (resultStatus == null) {
                    ToastUtil.show(activity, activity.getString(R.string.pay_order_create_fail));
                }
                callback.onResult("9000".equals(resultStatus) ? "success" : "fail");
            }
        }.execute();
    }
}
