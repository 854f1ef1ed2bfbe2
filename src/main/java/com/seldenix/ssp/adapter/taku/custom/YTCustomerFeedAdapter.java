/*
 * Adapts the alliance ad SDK to a mediation framework's custom native ad unit, for plain loading
 * and for client-side bidding. loadCustomNetworkAd, entered directly or through
 * startBiddingRequest, reads ids and flags from the server and local maps, initializes the SDK,
 * then resolves unit type and width. loadAdAsync then builds request params on a worker thread,
 * creates the SDK ad object and dispatches to loadNativeAd or loadExpressAd. Every outcome goes
 * back through notifyError or a success callback, and the bidding flag chooses between the bidding
 * listener and the load listener. The loaded wrappers live in shared fields until destory releases
 * them on the UI thread.
 */
package com.seldenix.ssp.adapter.taku.custom;

import aa.NativeAdWrapper;
import aa.RewardVideoBidAdapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.seldenix.ssp.ad.api.SAAllianceAd;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.SAAllianceAdSdk;
import com.seldenix.ssp.ad.api.SAAllianceNativeFeedAdData;
import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAd;
import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAdLoadListener;
import com.seldenix.ssp.ad.api.nativead.SANativeFeedAdLoadListener;
import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.ATCustomLoadListener;
import com.anythink.nativead.unitgroup.api.CustomNativeAdapter;

import z9.AllianceSdkInfo;
import ba.ThreadHelper;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class YTCustomerFeedAdapter extends CustomNativeAdapter {

    /**
     * Read from server key "app_id" and used only to initialize the SDK; its presence is checked
     * but an empty value is not rejected.
     */
    public String appId = "";
    /**
     * Taken from "slot_id", falling back to "unit_id" when that is missing or empty; if both leave
     * it null or empty the load stops with code 393217.
     */
    public String placementId = "";
    /**
     * Only the exact, case-sensitive values "native" and "express" lead to a request; a local
     * "unit_type" overrides the server one.
     */
    public String unitType = "";//新接口中，代表广告类型
    /**
     * Kept as text and parsed with Integer.valueOf only on the express path; a local "key_width"
     * is taken as pixels and stored here already converted to dp.
     */
    public String adWidth = "";//adWidth 宽度

    public String reserved = "";//预留字段

    /**
     * Filled only when an express ad loads, so native loads leave it null and getNetworkInfoMap
     * falls back to the superclass.
     */
    public Map<String,Object> networkInfo;
    /**
     * Set only by startBiddingRequest and never reset; it decides which listener receives every
     * result of this instance.
     */
    public boolean bidding = false;
    /**
     *广告是否开启摇一摇
     */
    public boolean shakeEnabled = true;
    /**
     * Applied through both setMute and setVideoMuted on the request params.
     */
    public boolean videoMuted = true;
    public int reservedInt = 0;

    /**
     * Set when an express ad loads and released and nulled by destory.
     */
    public YTCustomerExpressFeedAd expressAdWrapper;
    public NativeAdWrapper nativeAdWrapper;
    public SAAllianceAd allianceAd;
    /**
     * Built from allianceAd before the type dispatch, so both load paths can pass it as the base
     * adapter in a successful bid result.
     */
    public RewardVideoBidAdapter expressHolder;


    //通用错误消息通知，根据是否是bidding状态进行对应的error回调
    public final void notifyError(int code, String message){
        // In bidding mode the numeric code is dropped and only the message travels in the fail
        // result; with no listener set, the error is silently lost.
        if (bidding){
            if (mBiddingListener != null){
                mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(message), null);
            }
        }else {
            if (mLoadListener != null){
                mLoadListener.onAdLoadError(String.valueOf(code), message);
            }
        }
    }

    /**
     * 加载express广告
     */
    public final void loadExpressAd(Context mContext, SAAllianceAdParams allianceParams) {
        Log.e("YtCustomerFeed", "loadExpressAd");

        allianceAd.loadSAExpressFeedAd(allianceParams, null, new SAExpressFeedAdLoadListener() {
            @Override
            public void onError(int code, String msg) {
                Log.e("YtCustomerFeed", "onAdError, error code = " + code + ", error msg = " + msg);
                notifyError(code,msg);
            }

            @Override
            public void onExpressFeedAdLoad(List<SAExpressFeedAd> list) {
                // A null or empty list is reported with code 393218, the same code used when the
                // SDK ad object cannot be created.
                if (list == null || list.isEmpty()) {
                    notifyError(393218,"load fail, ad list is null");
                    return;
                }

                // Only the first ad is used; any further ads in the list are ignored.
                SAExpressFeedAd ad = list.get(0);
                expressAdWrapper = new YTCustomerExpressFeedAd(mContext, ad);
                // Captured before rendering, so the network info stays available even if the
                // render then fails.
                networkInfo = AllianceSdkInfo.parseAdInfo(ad.getAdInfo());

                // Success is reported only after rendering completes, not when the ad arrives, so
                // a render failure becomes a load or bid failure.
                expressAdWrapper.renderWithListener(new YTCustomerExpressFeedAd.YTCustomerExpressRenderListener(){
                    @Override
                    public void onRenderFail(int code, String msg) {
                        notifyError(code,msg);
                    }

                    @Override
                    public void onRenderSuccess() {
                        Log.i("YTAdapter","express render success");
                        if (bidding){ //竞价
                            double ecpm = 0.0;
                            try {
                                // A non-numeric ECPM is swallowed here and leaves 0.0, which the
                                // check below turns into "bid ecpm error!" with code 0.
                                ecpm = Double.parseDouble(ad.getECPM());
                            } catch (Exception e) {
                            }
                            if (ecpm <= 0) {
                                notifyError(0,"bid ecpm error!");
                                return;
                            }
                            ATAdConst.CURRENCY currency =ATAdConst.CURRENCY.RMB;
                            String token = UUID.randomUUID().toString();
                            if (mBiddingListener != null) {
                                // The ECPM is divided by 100 before bidding, so a value of "250"
                                // is bid as 2.5 in RMB; each result gets a fresh random UUID
                                // token.
                                mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(ecpm / 100, token,expressHolder,currency), expressAdWrapper);
                            }
                        }else { //加载
                            if (mLoadListener != null){
                                mLoadListener.onAdCacheLoaded(expressAdWrapper);
                            }
                        }
                    }
                });
            }

            @Override
            public void onResourceLoad() {
                //素材已经缓存成功（包含或者自渲染）
            }
        });
    }

    /**
     * 加载原生元素广告
     */
    public final void loadNativeAd(Context mContext, SAAllianceAdParams allianceParams) {

        allianceAd.loadSANativeFeedAd(allianceParams, new SANativeFeedAdLoadListener() {
            @Override
            public void onError(int code, String msg) {
                Log.e("YtCustomerFeed", "onAdError, error code = " + code + ", error msg = " + msg);
                notifyError(code,msg);
            }

            @Override
            public void onResourceLoad() {
                //Preload ad resources successfully.
            }

            @Override
            public void onNativeFeedAdLoad(SAAllianceNativeFeedAdData adData) {
                Log.i("YTAdapter","onNativeFeedAdLoad");
                // A null result uses the same code and message as the express path's empty list.
                if (adData == null) {
                    notifyError(393218,"load fail, ad list is null");
                    return;
                }

                // The wrapper is stored before the ECPM check, so a rejected bid still leaves it
                // in the field until destory.
                nativeAdWrapper = new NativeAdWrapper(mContext,adData);
                if (bidding){ //竞价
                    double ecpm = 0.0;
                    try {
                        ecpm = Double.parseDouble(adData.getECPM());
                    } catch (Exception e) {
                    }
                    if (ecpm <= 0) {
                        notifyError(0,"bid ecpm error!");
                        return;
                    }
                    ATAdConst.CURRENCY currency =ATAdConst.CURRENCY.RMB;
                    String token = UUID.randomUUID().toString();
                    if (mBiddingListener != null) {
                        // The base adapter passed here is expressHolder as well, even though this
                        // is the native path.
                        mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(ecpm / 100, token,expressHolder,currency), nativeAdWrapper);
                    }
                }else { //加载

                    if (mLoadListener != null){
                        mLoadListener.onAdCacheLoaded(nativeAdWrapper);
                    }
                }
            }
        });
    }

    public final int pxToDp(Context context, int pxValue) {
        // Divides pixels by screen density and rounds, e.g. 1080 px at density 3.0 gives 360 dp.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) Math.round((pxValue / scale));
    }

    public final void loadAdAsync(Context mContext){

        // Params and the SDK ad object are built off the main thread, so early errors reach the
        // listeners from this worker thread.
        ThreadHelper.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                SAAllianceAdParams allianceParams = new SAAllianceAdParams();
                Log.i("YTAdapter","----加载优推原生广告, slotId = " + placementId + ", 类型 = " + unitType + ", 宽度 = " + adWidth + ", 摇一摇 = " + shakeEnabled + ", 静音 = " + videoMuted + "----");

                allianceParams.setPosId(placementId);
                allianceParams.setEnableShake(shakeEnabled);
                allianceParams.setMute(videoMuted);
                allianceParams.setVideoMuted(videoMuted);

                // The SDK ad object gets the Activity when there is one and null otherwise; the
                // native path below still requires an Activity.
                if (mContext instanceof Activity) {
                    allianceAd =  SAAllianceAdSdk.getSAAllianceAdManager().createSAAllianceAd((Activity)mContext);
                } else {
                    allianceAd =  SAAllianceAdSdk.getSAAllianceAdManager().createSAAllianceAd(null);
                }

                // A null SDK ad object stops the load with code 393218 before any request is made.
                if (allianceAd == null) {
                    notifyError(393218,"create SAAllianceAd fail");
                    return;
                }

                expressHolder = new RewardVideoBidAdapter(allianceAd);
                //根据类型加载
                switch (unitType){
                    case "native":
                        if (mContext instanceof Activity) {
                            loadNativeAd(mContext,allianceParams);
                        }else {
                            // By this point allianceAd and expressHolder already exist, but no
                            // request is sent.
                            notifyError(393217,"context is null or context not instanceof Activity");
                        }
                        break;
                    case "express":
                        // An empty width is rejected outright, but a non-numeric one is only
                        // logged in the catch below and the load still goes ahead with the width
                        // params unset.
                        if (adWidth.isEmpty()){
                            notifyError(393217,"width is empty");
                            return;
                        }
                        try {
                            allianceParams.setImageAcceptedWidth(Integer.valueOf(adWidth));
                            allianceParams.setImageAcceptedHeight(0);
                            allianceParams.setExpressViewAcceptedWidth(Integer.valueOf(adWidth));
                        } catch (Exception e) {
                            Log.e("YtCustomerFeed", "set params error");
                            e.printStackTrace();
                        }
                        loadExpressAd(mContext,allianceParams);
                        break;
                    default:
                        // Any other value, including the initial empty string, ends here with code
                        // 393217.
                        notifyError(393217,"未监测到原生广告类型标识，请检查聚合后台下发配置");
                        break;
                }
            }
        });

    }

    @Override
    public void destory() {

        // Runs on the UI thread and nulls each wrapper after destroying it, so repeated calls do
        // nothing more.
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (nativeAdWrapper != null){
                    nativeAdWrapper.destroy();
                    nativeAdWrapper = null;
                }

                if (expressAdWrapper != null){
                    expressAdWrapper.destroy();
                    expressAdWrapper = null;
                }
            }
        });

    }

    @Override
    public Map<String, Object> getNetworkInfoMap() {
        // Native loads never set networkInfo, so they always take the superclass value.
        if (networkInfo != null){
            return networkInfo;
        }else {
            return super.getNetworkInfoMap();
        }
    }

    @Override
    public String getNetworkName() {
        return AllianceSdkInfo.getSdkName();
    }

    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return AllianceSdkInfo.getSdkVersion();
    }

    @Override
    public void loadCustomNetworkAd(Context mContext, Map<String, Object> serverExtra, Map<String, Object> localExtra) {

        if (localExtra != null) {
            if (localExtra.containsKey("ENABLE_SHAKE")) {
                // The value is cast to boolean, so a non-Boolean value throws ClassCastException
                // and a null value throws on unboxing.
                shakeEnabled = (boolean) localExtra.get("ENABLE_SHAKE");
            }
            if (localExtra.containsKey("VIDEO_MUTE")) {
                videoMuted = (boolean) localExtra.get("VIDEO_MUTE");
            }
        }

        // Without "app_id" nothing else is read and the load fails with code 393217.
        if (serverExtra.containsKey("app_id")) {
            appId = (String) serverExtra.get("app_id");
            //原生广告位
            if (serverExtra.containsKey("slot_id")) {
                placementId = (String) serverExtra.get("slot_id");
            }

            if (placementId == null || placementId.isEmpty()){
                if (serverExtra.containsKey("unit_id")) {
                    placementId = (String) serverExtra.get("unit_id");
                }
            }

            if (placementId == null || placementId.isEmpty()){
                notifyError(393217,"广告位id为空，请检查聚合后台下发配置!");
                return;
            }

        }else {
            notifyError(393217,"应用id或广告位id为空，请检查聚合后台下发配置!");
            return;
        }

        // The loading steps run whatever the init result is, because isSuccess is not checked.
        AllianceSdkInfo.init(mContext, appId, new AllianceSdkInfo.InitCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                // Any exception while reading type or width, such as a non-numeric "key_width", is
                // only logged, and the load continues with the values set so far.
                try {
                    if (serverExtra.containsKey("unit_type")) {
                        unitType = serverExtra.get("unit_type").toString();
                    }

                    if (localExtra != null && localExtra.containsKey("unit_type")) {//本地优先
                        unitType = localExtra.get("unit_type").toString();
                    }

                    if (serverExtra.containsKey("width")) {
                        adWidth = serverExtra.get("width").toString();
                    }

                    // "key_width" takes precedence over a local "width" and overrides the server
                    // width, e.g. 720 px at density 2.0 becomes "360".
                    if (localExtra != null && localExtra.containsKey("key_width")){
                        // key_width 为像素值，转换为 dp
                        adWidth = localExtra.get("key_width").toString();
                        adWidth = pxToDp(mContext, Integer.valueOf(adWidth)) + "";
                    }else if (localExtra != null && localExtra.containsKey("width")) {
                        adWidth = localExtra.get("width").toString();
                    }

                } catch (Exception e) {
                    Log.e("YtCustomerFeed", "loadAdParams error :" + e.getMessage());
                }

                loadAdAsync(mContext);
            }
        });
    }

    @Override
    public boolean setUserDataConsent(Context context, boolean b, boolean b1) {
        // Always returns false; neither consent flag is used.
        return false;
    }

    @Override
    public boolean startBiddingRequest(Context mContext, Map<String, Object> serverExtra, Map<String, Object> localExtra, ATBiddingListener biddingListener) {
        // Must be set before loading so that every later callback goes to the bidding listener;
        // true is returned at once and the bid result arrives asynchronously.
        bidding = true;
        loadCustomNetworkAd(mContext,serverExtra,localExtra);
        return true;
    }
}
