package cn.galvivo.ui.activity;

import android.app.Activity;
import android.os.AsyncTask;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import cn.galvivo.R;
import cn.galvivo.handler.CommodityHandler;
import cn.galvivo.util.ToastUtil;

/**
 * Paying for a VIP goods offer with WeChat: places the order with the server and sends WeChat the
 * pay request built from the order's prepay_params. WeChat tells the outcome to its pay result
 * screen, which leaves it in PayCache; the order's trade number stays here for the page to have
 * the server confirm the payment.
 */
public class WechatPayHelper {
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private final Activity activity;
    private String tradeNo;

    public WechatPayHelper(Activity activity) {
        this.activity = activity;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void pay(final Integer commodityId, final String place, final Integer userId) {
        final IWXAPI api = WXAPIFactory.createWXAPI(activity, WX_APP_ID);
        // As PayHelper.payByWx: no order is placed when WeChat can't take the payment.
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(activity, activity.getString(R.string.wx_not_installed_pay));
            return;
        }
        new AsyncTask<Object, Integer, PayReq>() {
            @Override
            protected PayReq doInBackground(Object... params) {
                JSONObject order = CommodityHandler.placeOrder("wx", commodityId, place, userId);
                if (order == null || order.optJSONObject("prepay_params") == null) {
                    return null;
                }
                tradeNo = order.optString("out_trade_no");
                JSONObject prepay = order.optJSONObject("prepay_params");
                PayReq req = new PayReq();
                req.appId = prepay.optString("app_id");
                req.partnerId = prepay.optString("partner_id");
                req.prepayId = prepay.optString("prepay_id");
                req.packageValue = prepay.optString("package");
                req.nonceStr = prepay.optString("nonce_str");
                req.timeStamp = prepay.optString("time_stamp");
                req.sign = prepay.optString("sign");
                return req;
            }

            @Override
            protected void onPostExecute(PayReq req) {
                if (req == null) {
                    ToastUtil.show(activity, activity.getString(R.string.pay_order_create_fail));
                    return;
                }
                api.registerApp(WX_APP_ID);
                if (!api.sendReq(req)) {
                    ToastUtil.show(activity, activity.getString(R.string.pay_fail));
                }
            }
        }.execute();
    }
}
