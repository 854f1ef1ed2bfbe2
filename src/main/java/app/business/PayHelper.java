/*
 * Starts payments through several channels: Alipay through PayTask, a 'cai_shi' order checked only
 * on the server, a union-pay URL, WeChat in-app pay, and a WeChat mini program. Most channels
 * first post to the backend's /pay/place_order endpoint. Results reach PayCallback: onPrePay
 * before background work, onGetOrderFinish when queryOrder's server check returns pay_status 1,
 * and onPayFail otherwise. The order-placement code writes outTradeNo and goodsId, and queryOrder
 * reads them later, so a second payment started on the same instance before the first finishes
 * overwrites them. For WeChat pay, onResume turns originPayLaunched or miniPayPending into an
 * order query, and reset drops the callback and clears the flags.
 */
package app.business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Xml;

import app.config.ApiUrls;
import org.greenrobot.eventbus.EventBus;
import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.CreateOrderResponse;
import cn.galvivo.bean.PayResult;
import cn.galvivo.modules.main.model.bean.OnClickWXMinEvent;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ChannelUtils;
import cn.galvivo.util.HttpClientHelper;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.RxSchedulers;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import analytics2.StatUtil;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.tools.CrashReporter;
import presenter.BasePresenter2;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 支付引导
 */

public class PayHelper extends BasePresenter2 {

    public final String tag = getClass().getSimpleName();
    /**
     * Taken from the wx3 order response's "switch" field and sent back in the sign_order request
     * body.
     */
    public int switchValue = 1;
    /**
     * Merchant id from the wx3 order response, used as PayReq.partnerId on both WeChat paths.
     */
    public String mchId = "";
    /**
     * Raw request body posted to the unified-order endpoint when the wx3 order has no
     * prepay_params.
     */
    public String productArgs;
    /**
     * Set by whichever order placement last succeeded and read by queryOrder and every onPayFail
     * call, so after a failed placement it can still hold an earlier order's number, or null.
     */
    public String outTradeNo;
    /**
     * Read by queryOrder; set by payByAlipay, payByCaiShi and payByWx.
     */
    public String goodsId;
    /**
     * Created lazily by payByWx and reused by later calls; reset calls onDestroy on it.
     */
    public UnionPayHelper wxChecker;
    public Activity activity;
    /**
     * May be null; every use checks for null first, so results that arrive after reset are
     * dropped.
     */
    public PayCallback callback;
    /**
     * When true, the next onResume runs one "wx" order query and clears it.
     */
    public boolean miniPayPending = false;
    /**
     * Set after a mini program launch request is sent.
     */
    public boolean miniPayLaunched = false;
    /**
     * Set by payByWxApp so that the next onResume runs one "wx" order query.
     */
    public boolean originPayLaunched = false;


    public PayHelper(Activity activity, PayCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Places an Alipay order and runs the Alipay SDK on an AsyncTask background thread, then maps
     * the SDK result to a server order check or to a failure callback on the main thread.
     */
    public void payByAlipay(final String goodsId, final String place, final String couponId,
                            final boolean caiCoinDeduct, final String customAmount, final String source) {
        this.goodsId = goodsId;
        new AsyncTask<Object, Integer, Map<String, String>>() {
            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPrePay();
                }
            }

            @Override
            public Map<String, String> doInBackground(Object... params) {
                // Null or empty pay_info means order placement failed, so the SDK is skipped and
                // null signals that failure to onPostExecute.
                String pay_info = placeOrder(goodsId, place, couponId, caiCoinDeduct, customAmount, source);
                if (ValidationUtils.isStringNotEmpty(pay_info)) {
                    // Blocks the background thread until the Alipay flow returns its result map.
                    Map<String, String> result = new PayTask(activity).payV2(pay_info, true);
                    return result;
                }
                return null;
            }

            @Override
            public void onPostExecute(Map<String, String> aV2PayResult) {
                if (aV2PayResult != null) {
                    PayResult payResult = new PayResult(aV2PayResult);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Even on SDK success, the payment is only reported after the backend
                        // confirms the order through queryOrder.
                        queryOrder("zfb");
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // Status "8000" is reported as "confirming" with the pay_ing message, so
                        // callers can tell a pending payment apart from a failed one.
                        if (callback != null) {
                            String msg = MyApplication.getToString(R.string.pay_ing);
                            callback.onPayFail("confirming", msg, outTradeNo);
                        }
                    } else {
                        if (callback != null) {
                            String msg = MyApplication.getToString(R.string.pay_fail);
                            callback.onPayFail("fail", msg, outTradeNo);
                        }
                    }
                } else {
                    // A null result here only comes from a failed order placement.
                    if (callback != null) {
                        String msg = MyApplication.getToString(R.string.pay_order_create_fail);
                        callback.onPayFail("fail", msg, outTradeNo);
                    }
                }
            }


            // Posts the zfb order form and returns pay_info only when "state" is 200. Any other
            // state returns null, and so does a thrown exception, such as a missing key or a null
            // response, which is logged.
            public final String placeOrder(String goodsId, String place, String couponId, boolean caiCoinDeduct, String customAmount, String source) {
                String url = ApiUrls.apiBaseUrl + "/pay/place_order";
                Map<String, String> params = new HashMap<>();
                params.put("way", "zfb");
                params.put("place", place);
                params.put("commodity_id", goodsId);
                // The boolean is sent as "1" or "0".
                params.put("cai_coin_deduct", caiCoinDeduct ? "1" : "0");
                params.put("custom_amount", customAmount);
                // coupon_id is sent only when non-empty.
                if (ValidationUtils.isStringNotEmpty(couponId)) {
                    params.put("coupon_id", couponId);
                }
                JSONObject orderResult = ServerHandler.requestPostForm(url, params);
                try {
                    int state = orderResult.getInt("state");
                    if (state == 200) {
                        JSONObject data = orderResult.getJSONObject("data");
                        String pay_info = data.getString("pay_info");
                        // Written on the background thread before onPostExecute runs, so the
                        // callbacks and queryOrder see this order's number.
                        outTradeNo = data.getString("out_trade_no");
                        // The stat event fires only when the caller passed a source.
                        if (source != null) {
                            StatUtil.trackKeyValueEvent("pay_vip_page_buy_click",
                                    new KeyValueEvent("source", source),
                                    new KeyValueEvent("place", place),
                                    new KeyValueEvent("order_id", outTradeNo));
                        }
                        return pay_info;
                    }
                } catch (Exception ex) {
                    LogUtil.error(ex);
                }
                return null;
            }

        }.execute();
    }

    /**
     * 才视:便捷支付,向后台请求生成才视订单
     *
     * @param couponId 优惠券id
     * @param place    支付入口统计字段
     */
    public void payByCaiShi(final String goodsId, final String place, final String couponId,
                            final boolean caiCoinDeduct, final String customAmount) {
        // Saved so that queryOrder can send it with the order number.
        this.goodsId = goodsId;
        new AsyncTask<Object, Integer, Boolean>() {

            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPrePay();
                }
            }

            @Override
            public Boolean doInBackground(Object... voids) {
                // Has no client SDK step: success here means the order was created, and the
                // payment itself is then checked with the server.
                return placeOrder(goodsId, place, couponId, caiCoinDeduct, customAmount);
            }

            @Override
            public void onPostExecute(Boolean result) {
                // placeOrder returns a primitive boolean, so unboxing here cannot meet null.
                if (result) {
                    queryOrder("cai_shi");
                } else {
                    if (callback != null) {
                        String msg = MyApplication.getToString(R.string.pay_order_create_fail);
                        callback.onPayFail("fail", msg, outTradeNo);
                    }
                }
            }

            // Unlike the zfb request, this one sends no custom_amount and no pay_info is expected;
            // only out_trade_no is read and stored.
            public final boolean placeOrder(String goodsId, String place, String couponId,
                                       boolean caiCoinDeduct, String customAmount) {
                String url = ApiUrls.apiBaseUrl + "/pay/place_order";
                Map<String, String> params = new HashMap<>();
                params.put("way", "cai_shi");
                params.put("place", place);
                params.put("commodity_id", goodsId);
                params.put("cai_coin_deduct", caiCoinDeduct ? "1" : "0");
                if (ValidationUtils.isStringNotEmpty(couponId)) {
                    params.put("coupon_id", couponId);
                }

                JSONObject orderResult = ServerHandler.requestPostForm(url, params);
                try {
                    int state = orderResult.getInt("state");
                    if (state == 200) {
                        JSONObject data = orderResult.getJSONObject("data");
                        outTradeNo = data.getString("out_trade_no");
                        if (customAmount != null) {
                            StatUtil.trackKeyValueEvent("pay_vip_page_buy_click",
                                    new KeyValueEvent("source", customAmount),
                                    new KeyValueEvent("place", place),
                                    new KeyValueEvent("order_id", outTradeNo));
                        }
                        return true;
                    }
                } catch (Exception ex) {
                    LogUtil.error(ex);
                }
                return false;
            }
        }.execute();
    }

    /**
     * Asks the backend through ServerHandler.createOrder whether the order was paid. Success needs
     * a non-null response with pay_status 1, and anything else, including a null response, reports
     * failure with a fixed message.
     */
    public final void queryOrder(final String payWay) {
        @SuppressLint("StaticFieldLeak") AsyncTask<String, Integer, CreateOrderResponse> task = new AsyncTask<String, Integer, CreateOrderResponse>() {
            @Override
            public CreateOrderResponse doInBackground(String... params) {
                // outTradeNo and goodsId are read when the task runs, not when queryOrder is
                // called.
                return ServerHandler.createOrder(payWay, outTradeNo, goodsId);
            }

            @Override
            public void onPostExecute(CreateOrderResponse resp) {
                LogUtil.debug(tag, "getSuccess,onPostExecute,CreateOrderResponse=" + resp);
                if (callback != null) {
                    if (resp != null && resp.pay_status == 1) {
                        callback.onGetOrderFinish(resp, outTradeNo);
                    } else {
                        String msg = "支付失败";
                        callback.onPayFail("fail", msg, outTradeNo);
                    }
                }
            }
        };
        task.execute();
    }

    /**
     * Asks the WeChat SDK whether the app is installed and, if the SDK says no, falls back to a
     * package-manager check, so either source answering yes counts.
     */
    public boolean isWeChatInstalled(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        boolean installed = api.isWXAppInstalled();
        if (!installed) {
            installed = ChannelUtils.isPackageInstalled(context.getApplicationContext(), "com.tencent.mm");
        }
        return installed;
    }

    /**
     * Clears the callback first so that tasks still running finish silently, then releases the
     * checker and clears all three flags.
     */
    public void reset() {
        callback = null;
        if (wxChecker != null) {
            wxChecker.onDestroy();
        }
        miniPayLaunched = originPayLaunched = miniPayPending = false;
    }

    /**
     * Meant to be called from the host activity's onResume, after the user returns from WeChat.
     * Each set flag triggers one "wx" query and is then cleared, so if both are set, two queries
     * run.
     */
    public void onResume() {
        LogUtil.debug(tag, "onResume");
        if (miniPayPending) {
            queryOrder("wx");
            miniPayPending = false;
        }
        if (originPayLaunched) {
            queryOrder("wx");
            originPayLaunched = false;
        }
    }

    /**
     * 获取银联支付链接
     */
    public Observable<String> fetchUnionPayUrl(
            final String goodsId,
            final String place,
            final String couponId,
            final String forUserId,
            final String customAmount
    ) {
        // Observable.just(0).map defers the request until subscription; the transformer then runs
        // the request on an io thread and delivers the result on the main thread. Exceptions
        // thrown in apply, such as a missing "data", reach the subscriber's onError.
        return Observable.just(0).map(new Function<Integer, String>() {
            @Override
            public String apply(Integer integer) throws Exception {
                String url = ApiUrls.apiBaseUrl + "/pay/place_order";
                Map<String, String> params = new HashMap<>();
                // This request uses goods_id rather than commodity_id and always sends
                // cai_coin_deduct "0".
                params.put("way", "yl");
                params.put("place", place);
                params.put("goods_id", goodsId);
                params.put("cai_coin_deduct", "0");
                params.put("for_user_id", forUserId);
                params.put("custom_amount", customAmount);
                if (ValidationUtils.isStringNotEmpty(couponId)) {
                    params.put("coupon_id", couponId);
                }
                JSONObject orderResult = ServerHandler.requestPostForm(url, params);
                // Stays empty when state is not 200, so the subscriber gets "" rather than an
                // error.
                String url1 = "";
                int state = orderResult.getInt("state");
                if (state == 200) {
                    JSONObject data = orderResult.getJSONObject("data");
                    url1 = data.getString("yl_url");
                }
                return url1;
            }
        }).compose(RxSchedulers.INSTANCE.<String>ioToMainTransformer());
    }

    /**
     * 拉起小程序支付
     */
    public final void launchWxMiniProgram(final String goodsId, final String place, final String couponId,
                                     final boolean caiCoinDeduct, final String customAmount) {
        // Hands the purchase to a WeChat mini program without placing a server order here. The
        // user and goods ids and custom_amount go both in the page path and in extData, couponId
        // goes only in extData, and place and caiCoinDeduct are only logged.
        LogUtil.debug(tag, "wxMiniPay,goodsId=" + goodsId + ",place=" + place
                + ",caiCoinDeduct=" + caiCoinDeduct + ",customAmount=" + customAmount);
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        req.path = "pages/app_pay/app_pay?user_id="
                + ServerHandler.getCurrentUserId() + "&goods_id=" + goodsId +
                "&way=wx" + "&custom_amount=" + customAmount;  //拉起小程序页面的可带参路径
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 正式版

        // A JSON failure is logged and the request is still sent, with extData left unset.
        try {
            JSONObject ext = new JSONObject();
            ext.put("user_id", "" + ServerHandler.getCurrentUserId());
            ext.put("goods_id", goodsId);
            ext.put("way", "wx");
            ext.put("custom_amount", customAmount);
            if (ValidationUtils.isStringNotEmpty(couponId)) {
                ext.put("coupon_id", couponId);
            }
            req.extData = ext.toString();
        } catch (Exception ex) {
            LogUtil.error(ex);
        }
        api.sendReq(req);
        // Set whatever sendReq returned.
        miniPayLaunched = true;

        // Broadcasts the launch through EventBus with an empty string argument.
        EventBus.getDefault().post(new OnClickWXMinEvent(""));
    }

    /**
     * 微信支付
     */
    public void payByWxApp(
            final String goodsId,
            final String place,
            final String couponId,
            final boolean caiCoinDeduct,
            final String customAmount,
            final String source
    ) {
        // Set before the task starts, so the next onResume queries the order whatever the outcome
        // of placement.
        originPayLaunched = true;
        LogUtil.debug(tag, "wxOriginPay,goodsId=" + goodsId + ",place=" + place
                + ",caiCoinDeduct=" + caiCoinDeduct + ",customAmount=" + customAmount);
        // Produces a PayReq in the background, or null on any failure, and sends it to the WeChat
        // app in onPostExecute.
        new AsyncTask<Object, Integer, PayReq>() {

            /**
             * 解析xml文件 将xml文件转换为Map集合
             *
             * @param xml 解析开始的xml
             */
            public Map<String, String> parseXmlToMap(String xml) {
                // Reads a flat XML reply: each start tag other than the root "xml" maps its name
                // to its text. For example, <xml><prepay_id>p1</prepay_id></xml> gives
                // {prepay_id=p1}. Any parse exception is logged and the entries read so far are
                // returned, so the result is never null.
                Map<String, String> map = new HashMap<>();
                try {
                    XmlPullParser pullParser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
                    pullParser.setInput(new StringReader(xml)); //设置输入流

                    int eventType = pullParser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        // getName is null for non-tag events, but the name is only used in the
                        // START_TAG case.
                        String nodeName = pullParser.getName();
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                if (!"xml".equals(nodeName)) {
                                    //获取解析出来的字符串
                                    map.put(nodeName, pullParser.nextText());
                                }
                                break;
                        }
                        eventType = pullParser.next();
                    }
                } catch (Exception e) {
                    LogUtil.error(e);
                }
                return map;
            }

            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPrePay();
                }
            }

            @Override
            public PayReq doInBackground(Object... params) {
                // Builds the PayReq in one of two ways: from server-supplied prepay_params, or by
                // posting productArgs to the unified-order endpoint and filling the other fields
                // locally.
                JSONObject orderResult = placeWx3Order(goodsId, place, couponId, caiCoinDeduct, customAmount, source);
                PayReq req = null;
                try {
                    // A null order result, or a missing switch, mch_id or out_trade_no, throws
                    // here, so the exception is caught and req stays null.
                    switchValue = orderResult.getInt("switch");
                    mchId = orderResult.getString("mch_id");
                    outTradeNo = orderResult.getString("out_trade_no");
                    // When present, this object carries every PayReq field including the sign, so
                    // signOrder is skipped below unless that sign is empty.
                    JSONObject params1 = orderResult.optJSONObject("prepay_params");
                    if (params1 != null) {
                        req = new PayReq();
                        req.partnerId = mchId;
                        req.appId = params1.getString("app_id");
                        req.prepayId = params1.getString("prepay_id");
                        req.packageValue = params1.getString("package");
                        req.nonceStr = params1.getString("nonce_str");
                        req.timeStamp = params1.getString("time_stamp");
                        req.sign = params1.getString("sign");
                        req.signType = params1.getString("sign_type");
                    } else {
                        // Fallback path: only prepay_id is taken from the XML reply, and the
                        // request is left unsigned so that signOrder fills the sign below.
                        productArgs = orderResult.optString("product_args");
                        if (ValidationUtils.isStringNotEmpty(productArgs)) {
                            String url = String.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
                            Map<String, String> header = new HashMap<>();
                            header.put("Accept", "application/json");
                            header.put("Content-type", "application/json");
                            String xmlRsp = HttpClientHelper.getInstance().httpPostRaw(url, productArgs, header);
                            Map<String, String> map = parseXmlToMap(xmlRsp);
                            if (map != null && !map.isEmpty()) {
                                final String prepayId = map.get("prepay_id");
                                if (ValidationUtils.isStringNotEmpty(prepayId)) {
                                    req = new PayReq();
                                    req.prepayId = prepayId;
                                    req.appId = "YOUR_WX_APP_ID";
                                    req.partnerId = mchId;
                                    req.packageValue = "Sign=WXPay";
                                    req.nonceStr = AppUtil.getUUID();
                                    // The timestamp is in seconds: 1700000000123 ms divided by
                                    // 1000 gives "1700000000".
                                    req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    LogUtil.error(ex);
                }

                // Any unsigned request, in practice the fallback path, is signed by the backend.
                // If no sign comes back, req becomes null and the failure branch of onPostExecute
                // runs.
                if (req != null && ValidationUtils.isStringEmpty(req.sign)) {
                    final String sign = signOrder(req);
                    if (ValidationUtils.isStringNotEmpty(sign)) {
                        req.sign = sign;
                        req.signType = "MD5";
                    } else {
                        req = null;
                    }
                }
                return req;
            }

            // Sends the six PayReq fields under their lowercase signing keys, together with way
            // and switch, to /pay/sign_order. It returns the "sign" from data when state is 200
            // and "" in every other case, including exceptions.
            public final String signOrder(PayReq req) {
                String url = ApiUrls.apiBaseUrl + "/pay/sign_order";
                String sign = "";
                try {
                    JSONObject body = new JSONObject();
                    body.put("way", "wx");
                    body.put("switch", switchValue);
                    JSONObject params = new JSONObject();

                    params.put("appid", req.appId);
                    params.put("noncestr", req.nonceStr);
                    params.put("package", req.packageValue);
                    params.put("partnerid", req.partnerId);
                    params.put("prepayid", req.prepayId);
                    params.put("timestamp", req.timeStamp);
                    body.put("sign_params", params);

                    JSONObject json = ServerHandler.postJsonObject(url, body);
                    int state = json.getInt("state");
                    if (state == 200) {
                        JSONObject data = json.getJSONObject("data");
                        sign = data.getString("sign");
                    }
                } catch (Exception ex) {
                    LogUtil.error(ex);
                }
                return sign;
            }

            @Override
            public void onPostExecute(PayReq req) {
                // sendReq is tried twice; each failed attempt is written to the crash log under
                // "wxpay" with the order number.
                if (req != null) {
                    IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
                    api.registerApp("YOUR_WX_APP_ID");
                    boolean result = api.sendReq(req);
                    if (!result) {
                        CrashReporter.writeLogAsync("wxpay", "pay_order_retry:" + outTradeNo);
                        result = api.sendReq(req);
                        if (!result) {
                            CrashReporter.writeLogAsync("wxpay", "pay_order_fail:" + outTradeNo);
                            if (callback != null) {
                                // The message comes from a resource id given as a number rather
                                // than an R constant.
                                String msg = MyApplication.getToString(2131887738);
                                callback.onPayFail("fail", msg, outTradeNo);
                            }
                        }
                    }
                } else {
                    // outTradeNo here may still hold an earlier order's number, or null, if this
                    // order's response did not set it.
                    CrashReporter.writeLogAsync("wxpay", "place_order_fail:" + outTradeNo);
                    if (callback != null) {
                        String msg = MyApplication.getToString(2131887738);
                        callback.onPayFail("fail", msg, outTradeNo);
                    }
                }
            }


            // Posts the wx3 order form and returns its "data" object when state is 200. In every
            // other case, including exceptions, it returns null, which doInBackground turns into a
            // caught exception and a null PayReq.
            public final JSONObject placeWx3Order(String goodsId, String place, String couponId,
                                             boolean caiCoinDeduct, String customAmount, String source) {
                String url = ApiUrls.apiBaseUrl + "/pay/place_order";
                Map<String, String> params = new HashMap<>();
                params.put("way", "wx3");
                params.put("place", place);
                params.put("goods_id", goodsId);
                params.put("cai_coin_deduct", caiCoinDeduct ? "1" : "0");
                params.put("custom_amount", customAmount);
                if (ValidationUtils.isStringNotEmpty(couponId)) {
                    params.put("coupon_id", couponId);
                }
                JSONObject orderResult = ServerHandler.requestPostForm(url, params);
                JSONObject data = null;
                try {
                    int state = orderResult.getInt("state");
                    if (state == 200) {
                        data = orderResult.getJSONObject("data");
                        if (source != null) {
                            StatUtil.trackKeyValueEvent("pay_vip_page_buy_click",
                                    new KeyValueEvent("source", source),
                                    new KeyValueEvent("place", place),
                                    new KeyValueEvent("order_id", data.optString("out_trade_no")));
                        }
                    }
                } catch (Exception ex) {
                    LogUtil.error(ex);
                }
                return data;
            }

        }.execute();
    }

    /**
     * 微信支付：先获取支付方式，再按结果走应用内支付或小程序支付
     */
    public void payByWx(final String goodsId, final String place, final String couponId,
                        final boolean caiCoinDeduct, final String customAmount) {
        // WeChat entry point: it checks the install first, then asks wxChecker which channel to
        // use and dispatches the result.
        LogUtil.debug(tag, "wxPay,goodsId=" + goodsId + ",place=" + place
                + ",caiCoinDeduct=" + caiCoinDeduct + ",customAmount=" + customAmount);
        if (!isWeChatInstalled(activity)) {
            // Returns after showing a toast, without calling any PayCallback method.
            ToastUtils2.showShortToast(activity, "您未安装微信客户端，不能支付");
            return;
        }
        // Set before the channel request so that a later queryOrder has the goods id.
        this.goodsId = goodsId;
        if (wxChecker == null) {
            wxChecker = new UnionPayHelper(activity);
        }
        wxChecker.requestPayWay(goodsId, customAmount, new PayJudgeCallback() {
            @Override
            public void onError(String error) {
                if (callback != null) {
                    // No order exists yet, so the trade number is "".
                    callback.onPayFail("fail", error, "");
                }
            }

            @Override
            public void onSuccess(int payWay) {
                // Way 1 means in-app pay and way 2 means the mini program; any other value does
                // nothing and reaches no callback.
                if (payWay == 1) {
                    //应用内支付
                    payByWxApp(goodsId, place, couponId, caiCoinDeduct, customAmount, null);
                } else if (payWay == 2) {
                    launchWxMiniProgram(goodsId, place, couponId, caiCoinDeduct, customAmount);
                }
            }
        });
    }


    /**
     * Receives payment progress on the main thread. In this class the first onPayFail argument is
     * always a status, "fail" or "confirming", rather than a pay way.
     */
    public interface PayCallback {

        void onPrePay();

        void onGetOrderFinish(CreateOrderResponse resp, String tradeNo);

        void onPayFail(String payWay, String msg, String tradeNo);
    }
}
