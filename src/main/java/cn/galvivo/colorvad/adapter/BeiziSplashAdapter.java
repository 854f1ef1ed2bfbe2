/*
 * Adapts the BeiZi splash SDK to the AnyThink custom splash adapter contract, for both normal
 * loads and client-side bidding. loadCustomNetworkAd and startBiddingRequest each read app_id and
 * placement_id from the "custom" JSON in serverExtras, store the app id in PrivacyConsent, then
 * call startLoad. startLoad starts the SDK once per process and, on the main thread, builds a
 * SplashAd. Its listener sends load results to biddingListener when isBidding is set and to
 * mLoadListener otherwise, and passes show, click and close events to mImpressionListener. show
 * and destory act on the SplashAd built there, so they only do anything after a load has started.
 */
package cn.galvivo.colorvad.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.splashad.unitgroup.api.CustomSplashAdapter;
import com.beizi.fusion.AdListener;
import com.beizi.fusion.BeiZiCustomController;
import com.beizi.fusion.BeiZis;
import com.beizi.fusion.SplashAd;

import app.ad.SplashAdManager;

import java.util.Map;
import java.util.UUID;

import app.common.UploadManager;
import privacy.PrivacyConsent;

import app.util2.LogUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class BeiziSplashAdapter extends CustomSplashAdapter {
    private static String TAG = "BeiziSplashAdapter";
    /**
     * Static, so it is shared by every adapter instance. initSDK sets it before calling
     * BeiZis.init and nothing here resets it, so the SDK init is attempted at most once per
     * process.
     */
    private static Boolean iniSDK = false;
    /**
     * Context from the latest load or bidding request; startLoad builds the SplashAd with it and
     * destory passes it to cancel.
     */
    Context context;
    String appId = "";
    String placementId = ""; //广告位id
    /**
     * Set only by startBiddingRequest; when true, startLoad's listener reports results to
     * biddingListener instead of mLoadListener.
     */
    private boolean isBidding = false;
    private ATBiddingListener biddingListener;
    /**
     * Built in startLoad; isAdReady counts any non-null value as ready.
     */
    SplashAd splashAd;

    //初始化BeiZi SDK
    private void initSDK(Context context) {
        // The flag is set before the SDK call below, so a second call from any instance returns
        // here.
        if (iniSDK) return;

        iniSDK = true;
        Context applicationContext = context.getApplicationContext();
        // Location, phone state, OAID and GAID access follow PrivacyConsent, which each method
        // reads on every call, so a later change in consent changes its answer; Wi-Fi state is
        // always allowed.
        BeiZiCustomController customController = new BeiZiCustomController() {
            @Override
            public boolean isCanUseLocation() {
                return PrivacyConsent.getInstance().isAgreed();
            }

            @Override
            public boolean isCanUsePhoneState() {
                return PrivacyConsent.getInstance().isAgreed();
            }

            @Override
            public boolean isCanUseWifiState() {
                return true;
            }

            @Override
            public boolean isCanUseOaid() {
                return PrivacyConsent.getInstance().isAgreed();
            }

            @Override
            public boolean isCanUseGaid() {
                return PrivacyConsent.getInstance().isAgreed();
            }
        };
        // The app key is the app_id that loadCustomNetworkAd or startBiddingRequest stored in
        // PrivacyConsent before calling startLoad.
        String appKey = PrivacyConsent.getInstance().getAppId();
        BeiZis.init(applicationContext, appKey, customController);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void loadCustomNetworkAd(final Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras) {
        this.context = context;
        LogUtils2.logWithTag(TAG, serverExtras.toString());
        boolean serverExtrasReady = false;
        // Expects "custom" to be a JSON string such as {"app_id":"A","placement_id":"P"}. If
        // either key is missing, or the JSON is malformed (the exception is logged),
        // serverExtrasReady stays false.
        if (serverExtras.containsKey("custom")) {
            String custom = (String) serverExtras.get("custom");
            try {
                JSONObject object = new JSONObject(custom);
                if (object.has("app_id") && object.has("placement_id")) {
                    appId = object.getString("app_id");
                    placementId = object.getString("placement_id");
                    serverExtrasReady = true;
                    // Stored here so initSDK can read it back as the SDK app key.
                    PrivacyConsent.getInstance().setAppId(appId);
                }
            } catch (JSONException e) {
                LogUtils2.logException(e);
            }
        }
        // Reached when "custom" is absent, unparsable or lacks a key. The load fails with an empty
        // error code and startLoad is not called.
        if (!serverExtrasReady) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("", "app_id or placement_id is empty!");
            }
            return;
        }
        startLoad(context);
    }


    @Override
    public String getNetworkPlacementId() {
        return this.placementId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return BeiZis.getSdkVersion();
    }

    @Override
    public String getNetworkName() {
        return "bzcv";
    }

    @Override
    public boolean isAdReady() {
        return splashAd != null;
    }

    @Override
    public void destory() {
        // Cancels using the context saved by the last request.
        if (splashAd != null) {
            splashAd.cancel(context);
        }
    }

    @Override
    public void show(Activity activity, ViewGroup container) {
        if (splashAd != null) splashAd.show(container);
    }

    /**
     * Inverse of the shared static flag; startLoad checks it before calling initSDK.
     */
    public boolean needInitSDK() {
        return !iniSDK;
    }

    private void startLoad(final Context context) {
        if (needInitSDK()) {
            initSDK(context);
        }
        // The context check and the SplashAd creation and load all run on the main thread.
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Reads the saved field, not the parameter. The failure goes to the bidding or
                // load listener depending on isBidding.
                if (BeiziSplashAdapter.this.context == null) {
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
                // The SplashAd gets a null container here; the real container is only given later
                // to show.
                ViewGroup viewGroup = null;
                splashAd = new SplashAd(BeiziSplashAdapter.this.context, viewGroup, placementId, new AdListener() {
                    @Override
                    public void onAdShown() {
                        if (mImpressionListener != null) {
                            mImpressionListener.onSplashAdShow();
                        }

                    }

                    @Override
                    public void onAdLoaded() {
                        LogUtils2.logWithTag(TAG, "onAdLoaded");
                        // ad loaded
                        if (isBidding) {//bidding code

                            if (biddingListener != null) {

                                // A positive eCPM is reported as a bid in RMB cents. For example,
                                // getECPM() 350 gives success(350, random UUID, null, RMB_CENT).
                                // Zero or negative is reported as a failed bid.
                                if (splashAd.getECPM() > 0) {
                                    LogUtils2.logWithTag(TAG, "ecpm: " + splashAd.getECPM());
                                    String cur = UUID.randomUUID().toString(); //the id of current material. //广告唯一的id

                                    biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(splashAd.getECPM(), cur, null, ATAdConst.CURRENCY.RMB_CENT), null);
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
                    public void onAdTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        LogUtils2.logWithTag(TAG, "onAdFailedToLoad code: " + errorCode);
                        // ad failed to loaded
                        if (isBidding) {//bidding code
                            if (biddingListener != null) {
                                // The numeric error code becomes the failure text in bidding. A
                                // normal load gets it as the error code, with an empty message.
                                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("" + errorCode), null);
                            }
                        } else {//normal code
                            if (mLoadListener != null)
                                mLoadListener.onAdLoadError("" + errorCode, "");
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        // ad closed
                        if (mImpressionListener != null) {
                            mImpressionListener.onSplashAdDismiss();
                        }

                    }

                    @Override
                    public void onAdClicked() {
                        if (mImpressionListener != null) {
                            mImpressionListener.onSplashAdClicked();
                        }

                    }
                }, SplashAdManager.getInstance().timeoutMillis);
                // Both size arguments come from UploadManager.getAdSize for the saved context.
                splashAd.loadAd(UploadManager.getAdSize(BeiziSplashAdapter.this.context), UploadManager.getAdSize(BeiziSplashAdapter.this.context));

            }
        });
    }

    @Override
    public boolean startBiddingRequest(final Context context, Map<String, Object> serverExtras,
                                       Map<String, Object> localExtras, final ATBiddingListener biddingListener) {
        this.context = context;
        // Set before startLoad so the SplashAd listener routes its result to biddingListener.
        isBidding = true;
        this.biddingListener = biddingListener;

        // Same parsing as loadCustomNetworkAd, but a missing key or bad JSON does not stop the
        // request. startLoad still runs with whatever placementId already holds.
        if (serverExtras.containsKey("custom")) {
            String custom = (String) serverExtras.get("custom");
            try {
                JSONObject object = new JSONObject(custom);
                if (object.has("app_id") && object.has("placement_id")) {
                    appId = object.getString("app_id");
                    placementId = object.getString("placement_id");
                    PrivacyConsent.getInstance().setAppId(appId);
                }
            } catch (JSONException e) {
                LogUtils2.logException(e);
            }
        }
        startLoad(context);
        // The bid outcome arrives later through biddingListener from the SplashAd callbacks or the
        // null-context check.
        return true;
    }

}
