/*
 * Adapts the SDK splash ad to the mediation layer's splash adapter, for both normal loads and
 * client-side bidding. loadCustomNetworkAd reads flags and ids from the extras and initializes the
 * SDK. Its init callback schedules loadSplashAd whether or not init succeeded. loadSplashAd
 * creates the SDK ad object and requests a splash with a timeout of 3000. On success it stores
 * splashAd and its info map, then reports either a bid price or a cache load. Failures go through
 * notifyLoadError, which picks the listener by the bidding flag, and show later draws the splash
 * through allianceAd.
 */
package com.seldenix.ssp.adapter.taku.custom;

import aa.RewardVideoBidAdapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.seldenix.ssp.ad.api.SAAllianceAd;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.SAAllianceAdSdk;
import com.seldenix.ssp.ad.api.splash.SASplashAd;
import com.seldenix.ssp.ad.api.splash.SASplashAdInteractionListener;
import com.seldenix.ssp.ad.api.splash.SASplashAdLoadListener;
import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.splashad.unitgroup.api.CustomSplashAdapter;

import java.util.Map;
import java.util.UUID;

import ba.ThreadHelper;
import z9.AllianceSdkInfo;

public class YTCustomerSplashAdapter extends CustomSplashAdapter {
    private final String TAG = "YTAdapter";

    public String appId = "";
    public String slotId = "";
    /**
     * Set by startBiddingRequest before loading; it decides which listener receives results and
     * errors.
     */
    public boolean bidding = false;
    /**
     * Defaults that stay in effect when localExtras has no ENABLE_SHAKE or VIDEO_MUTE key.
     */
    public boolean enableShake = true;
    public boolean videoMuted = true;

    /**
     * allianceAd is kept after loadSplashAd so showInGroup can display through it; splashAd is the
     * loaded result, and isAdReady reads it.
     */
    public SAAllianceAd allianceAd;
    public SASplashAd splashAd;

    public Context context;
    /**
     * Filled from the loaded ad's info; until then getNetworkInfoMap falls back to the base class.
     */
    public Map<String, Object> networkInfoMap;

    @Override
    public void destory() {
        // The release runs through ThreadHelper.runAsync, so splashAd is cleared when that task
        // runs, not when destory returns.
        ThreadHelper.runAsync(new Runnable() {
            @Override
            public void run() {
                if (splashAd != null) {
                    splashAd.destroy();
                    splashAd = null;
                }
            }
        });
    }

    @Override
    public Map<String, Object> getNetworkInfoMap() {
        if (networkInfoMap != null) {
            return networkInfoMap;
        }
        return super.getNetworkInfoMap();
    }

    @Override
    public String getNetworkName() {
        return AllianceSdkInfo.getSdkName();
    }

    @Override
    public String getNetworkPlacementId() {
        return slotId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return AllianceSdkInfo.getSdkVersion();
    }

    @Override
    public boolean isAdReady() {
        return splashAd != null;
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serviceExtras, Map<String, Object> localExtras) {
        // Values under these keys must be Boolean for the casts; the defaults remain only when a
        // key is absent.
        if (localExtras != null && localExtras.containsKey("ENABLE_SHAKE")) {
            enableShake = (Boolean) localExtras.get("ENABLE_SHAKE");
        }

        if (localExtras != null && localExtras.containsKey("VIDEO_MUTE")) {
            videoMuted = (Boolean) localExtras.get("VIDEO_MUTE");
        }

        // Without app_id nothing is loaded, and the error at the end of this method is reported.
        if (serviceExtras.containsKey("app_id")) {
            appId = (String) serviceExtras.get("app_id");
            if (serviceExtras.containsKey("slot_id")) {
                slotId = (String) serviceExtras.get("slot_id");
            }

            //查看聚合后台广告位包时 使用如下方式解析
            if (slotId == null || slotId.isEmpty()) {
                if (serviceExtras.containsKey("unit_id")) {
                    slotId = (String) serviceExtras.get("unit_id");
                }
            }

            // This checks the parameter, because the field is only assigned further down.
            if (context == null) {
                notifyLoadError(393217, "context is null,please check context");
                return;
            }

            if (slotId == null || slotId.isEmpty()) {
                notifyLoadError(393217, "广告位id为空，请检查聚合后台下发配置!");
                return;
            }

            this.context = context;

            // The load is scheduled whatever the success flag is. An Activity context is passed on
            // as is, and any other context becomes null for the SDK ad factory.
            AllianceSdkInfo.init(context, appId, new AllianceSdkInfo.InitCallback() {
                @Override
                public void onResult(boolean success) {
                    Log.d(TAG, "YT init callBack:" + success);
                    if (context instanceof Activity) {
                        scheduleLoad((Activity) context);
                    } else {
                        scheduleLoad(null);
                    }
                }
            });

        } else {
            notifyLoadError(393217, "应用id或广告位id为空，请检查聚合后台下发配置!");
        }
    }

    /**
     * In bidding mode the code is dropped and only the message reaches the bidding listener;
     * otherwise the code goes out as a string, e.g. 0 becomes "0".
     */
    public final void notifyLoadError(int errCode, String msg) {
        if (bidding) {
            if (mBiddingListener != null) {
                mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(msg), null);
            }
        } else {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError(String.valueOf(errCode), msg);
            }
        }
    }

    @Override
    public void show(Activity activity, ViewGroup container) {
        ThreadHelper.runOnUiThread(() -> showInGroup(container));
    }

    /**
     * Does nothing unless a load has created allianceAd and set context, so calling show before
     * loading draws nothing.
     */
    private void showInGroup(ViewGroup container) {
        if (allianceAd != null && container != null && context != null) {
            // Existing children are removed so that only the splash occupies the container.
            container.removeAllViews();
            if (container instanceof FrameLayout) {
                allianceAd.showSplash(container);
            } else {
                // Any non-FrameLayout container gets a full-size FrameLayout child for the splash
                // to draw into.
                FrameLayout contentView = new FrameLayout(context);
                contentView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                allianceAd.showSplash(contentView);
                container.addView(contentView);
            }
        }
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serviceExtras, Map<String, Object> localExtras, ATBiddingListener biddingListener) {
        Log.i(TAG, "----开始加载开屏竞价广告----");
        // Setting the flag before loading routes every later result and error to the bidding
        // listener; true is returned at once and the outcome arrives through callbacks.
        bidding = true;
        loadCustomNetworkAd(context,serviceExtras, localExtras);
        return true;
    }

    public final void scheduleLoad(Activity activity) {
        // Hands loadSplashAd to ThreadHelper.runOnWorkerThread rather than running it inline.
        ThreadHelper.runOnWorkerThread(() -> loadSplashAd(activity));
    }

    private void loadSplashAd(Activity activity) {
        SAAllianceAdParams splashAdParam = new SAAllianceAdParams();
        Log.i(TAG, "----加载优推开屏广告, slotId = " + slotId + ", 摇一摇 = " + enableShake + ", 静音 = " + videoMuted  + "----");

        splashAdParam.setPosId(slotId);
        /* 是否支持摇一摇, true 支持，其它不支持*/
        splashAdParam.setEnableShake(enableShake);
        /* 是否使用静音*/
        splashAdParam.setMute(videoMuted);

        // The mute flag is passed through both setMute and setVideoMuted.
        splashAdParam.setVideoMuted(videoMuted);

        // Replaces any earlier allianceAd; a null result ends the load with an error.
        allianceAd = SAAllianceAdSdk.getSAAllianceAdManager().createSAAllianceAd(activity);
        if (allianceAd == null) {
            notifyLoadError(393218, "create SAAllianceAd fail");
            return;
        }

        // Built before the request so the success callback can hand it to the bidding result.
        RewardVideoBidAdapter rewardVideoBidAdapter = new RewardVideoBidAdapter(allianceAd);
        // Passes null as the second argument and 3000 as the timeout; onTimeOut turns an expiry
        // into a load error.
        allianceAd.loadSASplashAd(splashAdParam, null, 3000, new SASplashAdLoadListener() {
            @Override
            public void onTimeOut() {
                notifyLoadError(393218, "load time out");
            }

            /**
             * 开屏图片加载成功回调
             */
            @Override
            public void onResourceLoad() {

            }

            @Override
            public void onSplashAdLoad(SASplashAd saSplashAd) {
                if (saSplashAd == null) {
                    notifyLoadError(393218, "load fail, saSplashAd is null");
                    return;
                }

                // Stored before any price check; isAdReady and the info map both depend on it.
                splashAd = saSplashAd;
                networkInfoMap = AllianceSdkInfo.parseAdInfo(splashAd.getAdInfo());
                if (bidding) {
                    double price = 0;
                    // A missing or unparsable eCPM leaves price at 0, e.g. "abc" gives 0 and fails
                    // the check below, while "12.5" bids 12.5 in RMB cents.
                    try {
                        price = Double.parseDouble(splashAd.getECPM());
                    } catch (Exception ignore) {
                    }

                    // A non-positive price reports a failure and stops there.
                    if (price <= 0) {
                        notifyLoadError(0, "bid ecpm error!");
                        return;
                    }

                    // Each successful bid is tagged with a fresh random request id.
                    String requestId = UUID.randomUUID().toString();
                    //收益上报
                    if (mBiddingListener != null) {
                        mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(price, requestId, rewardVideoBidAdapter, ATAdConst.CURRENCY.RMB_CENT), null);
                    }
                } else if (mLoadListener != null) {
                    mLoadListener.onAdCacheLoaded();
                }

                // Attached only on paths that got past the early returns above, so interaction
                // events follow a reported load or bid.
                splashAd.setSplashAdInteractionListener(new SASplashAdInteractionListener() {
                    @Override
                    public void onAdClick() {
                        Log.i(TAG, "onAdClick");
                        if (mImpressionListener != null) {
                            mImpressionListener.onSplashAdClicked();
                        }
                    }

                    @Override
                    public void onAdShow() {
                        Log.i(TAG, "onAdShow");
                        if (mImpressionListener != null) {
                            mImpressionListener.onSplashAdShow();
                        }
                    }

                    // Skip and time-over both end the splash, so each maps to the same dismiss
                    // notification.
                    @Override
                    public void onAdSkip() {
                        Log.i(TAG, "onAdSkip");
                        if (mImpressionListener != null) {
                            mImpressionListener.onSplashAdDismiss();
                        }
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.i(TAG, "onAdTimeOver");
                        if (mImpressionListener != null) {
                            mImpressionListener.onSplashAdDismiss();
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                Log.e("YTAdapter", "onAdError, error code = " + code + ", error msg = " + message);
                // SDK error codes and messages are passed through unchanged.
                notifyLoadError(code, message);
            }
        });
    }
}
