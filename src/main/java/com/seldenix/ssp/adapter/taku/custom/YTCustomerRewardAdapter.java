/*
 * Connects the host mediation framework's custom rewarded-video adapter to the SAAllianceAd SDK.
 * loadCustomNetworkAd, called directly or through startBiddingRequest, reads the shake and mute
 * flags and the ids from the extras. It then initializes the SDK through AllianceSdkInfo and runs
 * loadRewardAd, which creates allianceAd and requests the ad. Results go to mLoadListener or, when
 * isBidding is set, to mBiddingListener as a priced bid, with reportError choosing between them.
 * After a load, rewardVideoAd and networkInfoMap hold the ad and its parsed info, playback events
 * are forwarded to mImpressionListener, show plays through allianceAd, and destory releases
 * rewardVideoAd.
 */
package com.seldenix.ssp.adapter.taku.custom;

import aa.RewardVideoBidAdapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.seldenix.ssp.ad.api.SAAllianceAd;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.SAAllianceAdSdk;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAd;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAdInteractionListener;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAdLoadListener;
import com.seldenix.ssp.ad.bean.RewardInfo;
import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;

import java.util.Map;
import java.util.UUID;

import z9.AllianceSdkInfo;
import ba.ThreadHelper;

/**
 * Rewarded video adapter. For non-bidding the loadCustomNetworkAd method is called,
 * for bidding the startBiddingRequest method is called.
 */
public class YTCustomerRewardAdapter extends CustomRewardVideoAdapter {

    public String appId = "";
    /**
     * Stays empty until loadCustomNetworkAd fills it from slot_id or unit_id, so
     * getNetworkPlacementId returns "" before any load.
     */
    public String slotId = "";
    /**
     * Decides where reportError and a successful load report their results: the bidding listener
     * when true, the load listener when false.
     */
    public boolean isBidding = false;
    public boolean enableShake = true;
    public boolean mute = true;

    /**
     * Created on the worker thread in loadRewardAd; show plays through this object, not through
     * rewardVideoAd.
     */
    public SAAllianceAd allianceAd;
    /**
     * Non-null only after onRewardVideoAdLoad gets an ad, which makes isAdReady true, and cleared
     * again by destory.
     */
    public SARewardVideoAd rewardVideoAd;
    public Map<String, Object> networkInfoMap;


    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras, ATBiddingListener biddingListener) {
        // Must be set before loading starts so that every later callback, including early id
        // errors, takes the bidding path.
        isBidding = true;
        loadCustomNetworkAd(context, serverExtras, localExtras);
        return true;
    }

    @Override
    public void destory() {
        ThreadHelper.runAsync( new Runnable() {
            @Override
            public void run() {
                // Clearing the reference after destroy makes isAdReady report false from then on.
                if (rewardVideoAd != null) {
                    rewardVideoAd.destroy();
                    rewardVideoAd = null;
                }
            }
        });
    }

    @Override
    public Map<String, Object> getNetworkInfoMap() {
        // Holds the parsed ad info once a load succeeds; before that the superclass map is
        // returned.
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
        return rewardVideoAd != null;
    }

    @Override
    public void loadCustomNetworkAd(final Context context, Map<String, Object> serviceExtras, Map<String, Object> localExtras) {

        // Missing keys keep the defaults of shake on and muted; each value is unboxed from
        // Boolean, so it must be a non-null Boolean.
        if (localExtras != null) {
            if (localExtras.containsKey("ENABLE_SHAKE")) {
                enableShake = (boolean) localExtras.get("ENABLE_SHAKE");
            }
            if (localExtras.containsKey("VIDEO_MUTE")) {
                mute = (boolean) localExtras.get("VIDEO_MUTE");
            }
        }

        // Get appId and slotId from the server extras
        if (serviceExtras.containsKey("app_id")) {
            appId = (String) serviceExtras.get("app_id");
            if (serviceExtras.containsKey("slot_id")) {
                slotId = (String) serviceExtras.get("slot_id");
            }
            // Example: slot_id mapped to "" falls through to unit_id, and if unit_id is also
            // absent or empty the load is reported as failed below.
            if (slotId == null || slotId.isEmpty()) {
                // Fall back to unit_id
                if (serviceExtras.containsKey("unit_id")) {
                    slotId = (String) serviceExtras.get("unit_id");
                }
            }
            if (slotId == null || slotId.isEmpty()) {
                reportError(393217, "\u5e7f\u544a\u4f4did\u4e3a\u7a7a\uff0c\u8bf7\u68c0\u67e5\u805a\u5408\u540e\u53f0\u4e0b\u53d1\u914d\u7f6e!");
                return;
            }
            // Initialize SDK before loading advertisements
            AllianceSdkInfo.init(context, appId, new AllianceSdkInfo.InitCallback() {
                @Override
                public void onResult(boolean success) {
                    if (context instanceof Activity) {
                        loadRewardAd((Activity) context);
                    } else {
                        loadRewardAd(null);
                    }
                }

            });
        } else {
            reportError(393217, "\u5e94\u7528id\u6216\u5e7f\u544a\u4f4did\u4e3a\u7a7a\uff0c\u8bf7\u68c0\u67e5\u805a\u5408\u540e\u53f0\u4e0b\u53d1\u914d\u7f6e!");
        }
    }

    /**
     * In bidding mode only msg reaches the listener as a failed result and code is dropped;
     * otherwise both go to onAdLoadError with code as a string.
     */
    public final void reportError(int code, String msg) {
        if (isBidding) {
            // bidding
            if (mBiddingListener != null) {
                mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(msg), null);
            }
        } else {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError(String.valueOf(code), msg);
            }
        }
    }

    @Override
    public void show(Activity activity) {
        // Returns silently when nothing has been created yet or no Activity is given, so show
        // before a load plays nothing.
        ThreadHelper.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if (allianceAd == null || activity == null) {
                    return;
                }
                allianceAd.showRewardAd(activity);
            }
        });
    }

    /**
     * Load advertisement
     */
    public final void loadRewardAd(final Activity activity) {
        // Reads slotId, enableShake and mute as they stand when the task runs; loadCustomNetworkAd
        // sets them before starting initialization.
        ThreadHelper.runOnWorkerThread( new Runnable() {
            @Override
            public void run() {
                SAAllianceAdParams params = new SAAllianceAdParams();
                Log.i("YTAdapter", "----\u52a0\u8f7d\u4f18\u63a8\u6fc0\u52b1\u5e7f\u544a, slotId = " + slotId + ", \u6447\u4e00\u6447 = " + enableShake + ", \u9759\u97f3 = " + mute +  "----");
                params.setPosId(slotId);
                params.setEnableShake(enableShake);
                params.setMute(mute);
                // The mute flag is applied through both setters on the params.
                params.setVideoMuted(mute);
                allianceAd = SAAllianceAdSdk.getSAAllianceAdManager().createSAAllianceAd(activity);
                // A null from the manager ends the load with a failure and no listener is
                // attached.
                if (allianceAd == null) {
                    reportError(393218, "create SAAllianceAd fail");
                    return;
                }
                // Built before the request so the success callback can hand it to the bidding
                // result.
                final RewardVideoBidAdapter adapter = new RewardVideoBidAdapter(allianceAd);
                allianceAd.loadSARewardAd(params, new SARewardVideoAdLoadListener() {
                    @Override
                    public void onError(int code, String msg) {
                        Log.e("YtCustomerReward", "onAdError, error code = " + code + ", error msg = " + msg);
                        // An error after an ad is already held is treated as a playback failure
                        // for the impression listener instead of a load failure.
                        if (isAdReady()) {
                            if (mImpressionListener != null) {
                                mImpressionListener.onRewardedVideoAdPlayFailed(String.valueOf(code), "error msg:" + msg);
                            }
                        } else {
                            reportError(code, msg);
                        }
                    }

                    @Override
                    public void onResourceLoad() {

                    }

                    @Override
                    public void onRewardVideoAdLoad(SARewardVideoAd adAd) {
                        if (adAd == null) {
                            reportError(393218, "load fail, saRewardVideoAd is null");
                            return;
                        }
                        rewardVideoAd = adAd;
                        // networkInfoMap is set before any listener is notified, so
                        // getNetworkInfoMap already reflects this ad when the result arrives.
                        networkInfoMap = AllianceSdkInfo.parseAdInfo(rewardVideoAd.getAdInfo());
                        if (isBidding) {
                            double price = 0;
                            // If the eCPM string is null or not numeric, price stays 0 and the bid
                            // is reported as failed just below.
                            try {
                                price = Double.parseDouble(rewardVideoAd.getECPM());
                            } catch (Exception e) {

                            }
                            // The bid fails here, but rewardVideoAd is already set, so isAdReady
                            // stays true.
                            if (price <= 0) {
                                reportError(0, "bid ecpm error!");
                                return;
                            } else {
                                ATAdConst.CURRENCY currency = ATAdConst.CURRENCY.RMB;
                                String buyerUid = UUID.randomUUID().toString();
                                if (mBiddingListener != null) {
                                    // The parsed eCPM is divided by 100 before bidding; for
                                    // example "1250" becomes a bid of 12.5 in RMB, with a fresh
                                    // random UUID as buyer id.
                                    mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(price / 100, buyerUid, adapter, currency), null);
                                }
                            }
                        } else {
                            if (mLoadListener != null) {
                                mLoadListener.onAdCacheLoaded();
                            }
                        }
                        // Set the advertisement interaction listener
                        rewardVideoAd.setRewardVideoAdInteractionListener(new SARewardVideoAdInteractionListener() {
                            @Override
                            public void onAdShow() {
                                Log.i("YtCustomerReward", "onAdShow");
                                if (mImpressionListener != null) {
                                    mImpressionListener.onRewardedVideoAdPlayStart();
                                }
                            }

                            @Override
                            public void onAdClick() {
                                if (mImpressionListener != null) {
                                    mImpressionListener.onRewardedVideoAdPlayClicked();
                                }
                            }

                            @Override
                            public void onAdClose() {
                                if (mImpressionListener != null) {
                                    mImpressionListener.onRewardedVideoAdClosed();
                                }
                            }

                            @Override
                            public void onVideoComplete() {
                                if (mImpressionListener != null) {
                                    mImpressionListener.onRewardedVideoAdPlayEnd();
                                }
                            }

                            @Override
                            public void onVideoError() {
                                Log.e("YtCustomerReward", "on video Error");
                                if (mImpressionListener != null) {
                                    // Uses a fixed error code because this SDK callback carries no
                                    // code or message.
                                    mImpressionListener.onRewardedVideoAdPlayFailed(String.valueOf(393219), "video error");
                                }
                            }

                            @Override
                            public void onRewardVerify(RewardInfo rewardInfo) {
                                if (mImpressionListener != null) {
                                    // The RewardInfo passed by the SDK is not forwarded; only the
                                    // reward event is.
                                    mImpressionListener.onReward();
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}
