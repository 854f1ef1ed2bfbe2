/*
 * Adapts the Tianmu splash SDK to the AnyThink custom splash adapter contract, for normal loads
 * and client-side bidding. Both entry points read app_id and placement_id from the "custom" JSON
 * and ask TianmuMediation to initialise the SDK with the stored consent flag. They call startLoad
 * only when that init succeeds. startLoad creates a SplashAd on the main thread and keeps the
 * received SplashAdInfo, then reports either a bid price or a cache-loaded event; exposure, click,
 * close and skip go to mImpressionListener. show later puts the received ad view into the caller's
 * container, sending a win notice first in bidding mode.
 */
package cn.galvivo.colorvad.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.MediationInitCallback;
import com.anythink.splashad.unitgroup.api.CustomSplashAdapter;
import com.tianmu.ad.SplashAd;
import com.tianmu.ad.bean.SplashAdInfo;
import com.tianmu.ad.error.TianmuError;
import com.tianmu.ad.listener.SplashAdListener;

import app.ad.TianmuMediation;

import java.util.Map;

import app.util2.LogUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class TianmuSplashAdapter extends CustomSplashAdapter {
    /**
     * Log tag returned by getTag; onAdReceive logs bid prices under it.
     */
    public static String tag = "TianmuSplashAdapter";

    public SplashAd splashAd;
    /**
     * Filled by setUserDataConsent and handed to TianmuMediation.initSDK; it is false until that
     * override runs.
     */
    public boolean userDataConsent;
    public String appId;
    public String placementId;
    public boolean isBidding;
    public ATBiddingListener biddingListener;
    /**
     * Ad delivered by onAdReceive; show renders it and isAdReady requires it.
     */
    public SplashAdInfo splashAdInfo;

    public static String getTag(){
        return tag;
    }

    @Override
    public void destory() {
        // Releases the SDK ad. Clearing biddingListener makes later null-checked callbacks skip
        // bid reporting.
        if(splashAd != null){
            splashAd.release();
        }
        this.biddingListener = null;
    }

    @Override
    public String getNetworkName() {
        // Network name and SDK version both come from the shared TianmuMediation instance.
        return TianmuMediation.getInstance().getNetworkName();
    }

    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return TianmuMediation.getInstance().getNetworkVersion();
    }

    @Override
    public boolean isAdReady() {
        // True only once startLoad has built the SplashAd and an ad has been received.
        return splashAd != null && splashAdInfo != null;
    }

    @Override
    public void loadCustomNetworkAd(final Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras) {
        // A missing key or malformed JSON only logs here; init still runs and loadAd receives
        // whatever placementId holds, which is null if never set.
        if (serverExtras.containsKey("custom")) {
            String custom = (String) serverExtras.get("custom");
            try {
                JSONObject object = new JSONObject(custom);
                if (object.has("app_id") && object.has("placement_id")) {
                    appId = object.getString("app_id");
                    placementId = object.getString("placement_id");
                }
            } catch (JSONException e) {
                LogUtils2.logException(e);
            }
        }
        LogUtils2.logWithTag("TianmuLog", "serverExtra: "+serverExtras.toString());
        // The whole serverExtras map goes to init. startLoad runs only from onSuccess, so no
        // SplashAd exists until init has succeeded.
        TianmuMediation.getInstance().initSDK(context, serverExtras, userDataConsent, new MediationInitCallback() {
            @Override
            public void onSuccess() {
                Thread.currentThread().getName();
                startLoad(context);
            }

            @Override
            public void onFail(String message) {
                if (mLoadListener != null) {
                    // Init failure is reported with code "-1001" and the message from the init
                    // callback.
                    mLoadListener.onAdLoadError("-1001", message);
                }
            }
        });
    }

    @Override
    public boolean setUserDataConsent(Context context, boolean result, boolean europeanUnionUserConsent) {
        // Saved before delegating so the next initSDK call receives it.
        this.userDataConsent = result;
        return super.setUserDataConsent(context, result, europeanUnionUserConsent);
    }

    @Override
    public void show(Activity activity, final ViewGroup container) {

        // Runs on the main thread and does nothing until an ad has been received.
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (splashAd != null && splashAdInfo != null) {
                    //bidding.
                    if (isBidding && biddingListener != null) {
                        // The win notice uses the ad's own bid price and is sent only for a load
                        // that came through bidding.
                        splashAdInfo.sendWinNotice(splashAdInfo.getBidPrice());
                    }

                    // Clearing first leaves the splash view as the container's only child before
                    // render is called.
                    container.removeAllViews();
                    container.addView(splashAdInfo.getSplashAdView());
                    splashAdInfo.render();
                }
            }
        });
    }

    @Override
    public boolean startBiddingRequest(final Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras, final ATBiddingListener biddingListener) {
        // Set before init so the callbacks in startLoad route results to biddingListener.
        isBidding = true;
        this.biddingListener = biddingListener;

        // Same parsing as loadCustomNetworkAd, with no failure path for missing keys.
        if (serverExtras.containsKey("custom")) {
            String custom = (String) serverExtras.get("custom");
            try {
                JSONObject object = new JSONObject(custom);
                if (object.has("app_id") && object.has("placement_id")) {
                    appId = object.getString("app_id");
                    placementId = object.getString("placement_id");
                }
            } catch (JSONException e) {
                LogUtils2.logException(e);
            }
        }
        LogUtils2.logWithTag("TianmuLog", "serverExtra: "+serverExtras.toString());
        // On init failure mLoadListener is told even during bidding. biddingListener also gets
        // a failed result in that case.
        TianmuMediation.getInstance().initSDK(context, serverExtras, userDataConsent, new MediationInitCallback() {
            @Override
            public void onSuccess() {
                Thread.currentThread().getName();
                startLoad(context);
            }

            @Override
            public void onFail(String message) {
                if (TianmuSplashAdapter.this.biddingListener != null) {
                    TianmuSplashAdapter.this.biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(message), null);
                }
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("-1001", message);
                }
            }
        });
        // The bid outcome arrives later through biddingListener, from init failure or from
        // startLoad's callbacks.
        return true;
    }

    public final void startLoad(final Context context){
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Checks the captured parameter. The failure goes to the bidding or load listener
                // depending on isBidding.
                if (context == null) {

                    if (isBidding) { //bidding.
                        if (biddingListener != null) {
                            biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("context is null"), null);
                        }
                    } else {
                        if (mLoadListener != null)
                            mLoadListener.onAdLoadError("-1", "context is null");
                    }

                    return;
                }

                // A new SplashAd is created on each startLoad call and replaces the field.
                splashAd = new SplashAd(context);

                splashAd.setListener(new SplashAdListener() {

                    @Override
                    public void onAdReceive(SplashAdInfo adInfo) {
                        // Stored before reporting, even when null or priced at zero, so isAdReady
                        // and show follow whatever the SDK delivered.
                        splashAdInfo = adInfo;
                        if (isBidding) {//bidding code
                            if (biddingListener != null) {

                                // A positive price becomes a bid in RMB cents keyed by the ad's
                                // key. For example, getBidPrice() 120 gives success(120, getKey(),
                                // null, RMB_CENT). A null ad or zero price is reported as the
                                // failure "adInfo is null".
                                if (adInfo != null && adInfo.getBidPrice()>0) {
                                    LogUtils2.logWithTag(TianmuSplashAdapter.getTag(), "bidPrice:"+adInfo.getBidPrice());
                                    biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(adInfo.getBidPrice(), adInfo.getKey(), null, ATAdConst.CURRENCY.RMB_CENT), null);
                                } else {
                                    biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("adInfo is null"), null);
                                }
                            }
                        } else {//normal code
                            if (mLoadListener != null) {
                                mLoadListener.onAdCacheLoaded();
                            }
                        }

                    }

                    @Override
                    public void onAdFailed(TianmuError error) {
                        // Bidding failure carries only the error text. A normal load gets both
                        // code and text, converted to strings.
                        if (isBidding) {//bidding code
                            if (biddingListener != null) {
                                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(error.getError()), null);
                            }
                        } else {//normal code
                            if (mLoadListener != null)
                                mLoadListener.onAdLoadError(""+error.getCode(), ""+error.getError());
                        }
                    }

                    @Override
                    public void onAdExpose(SplashAdInfo ad) {
                        if (mImpressionListener != null) {
                            mImpressionListener.onSplashAdShow();
                        }
                    }

                    @Override
                    public void onAdTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onAdClose(SplashAdInfo ad) {
                        if (mImpressionListener != null) {
                            mImpressionListener.onSplashAdDismiss();
                        }
                    }

                    @Override
                    public void onAdClick(SplashAdInfo ad) {
                        if (mImpressionListener != null) {
                            mImpressionListener.onSplashAdClicked();
                        }
                    }

                    // A skip is reported to mImpressionListener as a dismiss, the same way as a
                    // close.
                    @Override
                    public void onAdSkip(SplashAdInfo splash) {
                        if (mImpressionListener != null) {
                            mImpressionListener.onSplashAdDismiss();
                        }
                    }

                });
                // Loads using the placement id parsed by the entry point.
                splashAd.loadAd(getNetworkPlacementId());
            }
        });
    }
}
