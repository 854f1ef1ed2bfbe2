/*
 * Plugs an alliance ad SDK's interstitial ads into the AnyThink custom-adapter framework, for both
 * plain loading and client-side bidding. loadCustomNetworkAd reads the app and slot ids from the
 * server extras and the shake and mute flags from the local extras, initializes the SDK through
 * AllianceSdkInfo, and then loadInterstitial builds the request and loads on a worker thread. A
 * load result goes to the load listener or, when isBidding is set, to the bidding listener with a
 * price taken from the ad's ECPM. After a load, show, click, dismiss and video events are
 * forwarded to the impression listener, while show and destory run on the UI thread.
 */
package com.seldenix.ssp.adapter.taku.custom;

import aa.RewardVideoBidAdapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.seldenix.ssp.ad.api.SAAllianceAd;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.SAAllianceAdSdk;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAd;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdInteractionListener;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdLoadListener;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdVideoListener;
import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.ATCustomLoadListener;
import com.anythink.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.anythink.interstitial.unitgroup.api.CustomInterstitialEventListener;

import java.util.Map;
import java.util.UUID;

import ba.ThreadHelper;
import z9.AllianceSdkInfo;

/**
 * The load path writes the fields below, and show, isAdReady, destory and the network-info getters
 * read them later.
 */
public class YTCustomerInterstitialAdapter extends CustomInterstitialAdapter {
    private String appId = "";
    private String slotId = "";
    /**
     * Set only by startBiddingRequest; it decides whether notifyError and a successful load report
     * to the bidding listener or to the load listener.
     */
    private boolean isBidding = false;
    /**
     * The shake and mute flags both default to true and change only when the local extras carry
     * ENABLE_SHAKE or VIDEO_MUTE.
     */
    private boolean isShakeEnabled = true;
    private boolean isVideoMuted = true;
    /**
     * Kept after loading because show calls showInterstitial on this object rather than on the
     * loaded interstitial.
     */
    private SAAllianceAd allianceAd;
    /**
     * Non-null only after a successful load and until destory, so isAdReady reads it directly.
     */
    private SAInterstitialAd interstitialAd;
    private Map<String, Object> networkInfoMap;

    /**
     * In bidding mode the failure carries only the message and the numeric code is dropped; in
     * load mode the code is passed as a string together with the message.
     */
    private void notifyError(int code, String msg) {
        if (isBidding) {
            if (mBiddingListener != null) {
                mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(msg), null);
            }
        } else {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError(String.valueOf(code), msg);
            }
        }
    }

    private void loadInterstitial(final Activity curr) {
        // The whole request is built and sent off the calling thread; the SDK callbacks then call
        // the listeners from whatever thread the SDK uses.
        ThreadHelper.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                SAAllianceAdParams adParams = new SAAllianceAdParams();

                Log.i("YTAdapter", "----\u52a0\u8f7d\u4f18\u63a8\u63d2\u5c4f\u5e7f\u544a, slotId = " + slotId +
                        ", \u6447\u4e00\u6447 = " + isShakeEnabled + ", \u9759\u97f3 = " + isVideoMuted + "----");

                adParams.setPosId(slotId);
                adParams.setEnableShake(isShakeEnabled);
                adParams.setMute(isVideoMuted);
                // The same mute value is given to both setMute and setVideoMuted.
                adParams.setVideoMuted(isVideoMuted);

                // When curr is null (the context was not an Activity) it is still passed to the
                // SDK as is.
                allianceAd = SAAllianceAdSdk.getSAAllianceAdManager().createSAAllianceAd(curr);
                if (allianceAd == null) {
                    notifyError(393218, "create SAAllianceAd fail");
                    return;
                }

                // Built before the load so that the success result can hand this wrapper of
                // allianceAd to the bidding framework.
                final RewardVideoBidAdapter bidAdapter = new RewardVideoBidAdapter(allianceAd);
                allianceAd.loadSAInterstitialAd(adParams, new SAInterstitialAdLoadListener() {
                    @Override
                    public void onResourceLoad() {

                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.e("YtCustomerInterstitial", "onAdError, error code = " + i +
                                ", error msg = " + s);

                        // An error that arrives after an ad is already held is reported as a
                        // playback error; before that, it is a failed load or bid.
                        if (YTCustomerInterstitialAdapter.this.isAdReady()) {
                            if (mImpressListener != null) {
                                mImpressListener.onInterstitialAdVideoError(String.valueOf(i), s);
                            }
                        } else {
                            notifyError(i, s);
                        }
                    }

                    @Override
                    public void onInterstitialAdLoad(SAInterstitialAd saInterstitialAd) {
                        if (saInterstitialAd == null) {
                            notifyError(393218, "load fail, saInterstitialAd is null");
                            return;
                        }

                        interstitialAd = saInterstitialAd;
                        // The network info is parsed before the result is reported, so
                        // getNetworkInfoMap already returns it when the framework asks.
                        networkInfoMap = AllianceSdkInfo.parseAdInfo(interstitialAd.getAdInfo());

                        if (isBidding) {
                            double price = 0d;
                            // If the ECPM string is missing or cannot be parsed, the exception is
                            // swallowed and price stays 0, which the check below then rejects as a
                            // failed bid.
                            try {
                                price = Double.parseDouble(interstitialAd.getECPM());
                            } catch (Exception e) {
                            }

                            if (price <= 0d) {
                                notifyError(0, "bid ecpm error!");
                                return;
                            }

                            ATAdConst.CURRENCY currency = ATAdConst.CURRENCY.RMB;
                            // Each successful bid gets a fresh random token.
                            String token = UUID.randomUUID().toString();
                            if (mBiddingListener != null) {
                                // The parsed ECPM is divided by 100 before reporting, so an ECPM
                                // of "1500" is bid as 15.0 in RMB.
                                mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(price / 100, token, bidAdapter, currency), null);
                            }
                        } else if (mLoadListener != null) {
                            mLoadListener.onAdCacheLoaded();
                        }

                        // The listeners are attached after the result is reported; they only relay
                        // SDK events to mImpressListener, which may still be null, so each call is
                        // guarded.
                        interstitialAd.setInterstitialAdInteractionListener(new SAInterstitialAdInteractionListener() {
                            @Override
                            public void onAdShow() {
                                Log.i("YtCustomerInterstitial", "onAdShow");
                                if (mImpressListener != null) {
                                    mImpressListener.onInterstitialAdShow();
                                }
                            }

                            @Override
                            public void onAdClick() {
                                Log.i("YtCustomerInterstitial", "onAdClick");
                                if (mImpressListener != null) {
                                    mImpressListener.onInterstitialAdClicked();
                                }
                            }

                            @Override
                            public void onSkippedVideo() {
                                // Skipping the video leaves the ad open; only its dismissal is
                                // reported as a close.
                                Log.i("YtCustomerInterstitial", "onSkippedVideo");
                            }

                            @Override
                            public void onAdDismiss() {
                                Log.i("YtCustomerInterstitial", "onAdDismiss");
                                if (mImpressListener != null) {
                                    mImpressListener.onInterstitialAdClose();
                                }
                            }

                            @Override
                            public void onAdError(int i, String s) {
                                Log.e("YtCustomerInterstitial", "onAdError, error code = " + i +
                                        ", error msg = " + s);
                                if (mImpressListener != null) {
                                    mImpressListener.onInterstitialAdVideoError(String.valueOf(i), s);
                                }
                            }
                        });

                        // Video load and pause are only logged; start, completion and errors are
                        // forwarded.
                        interstitialAd.setInterstitialAdVideoListener(new SAInterstitialAdVideoListener() {
                            @Override
                            public void onVideoLoad() {
                                Log.i("YtCustomerInterstitial", "onVideoLoad");
                            }

                            @Override
                            public void onVideoError(int i, String s) {
                                Log.e("YtCustomerInterstitial", "onAdError, error code = " + i +
                                        ", error msg = " + s);
                                if (mImpressListener != null) {
                                    mImpressListener.onInterstitialAdVideoError(String.valueOf(i), s);
                                }
                            }

                            @Override
                            public void onVideoStartPlay() {
                                Log.i("YtCustomerInterstitial", "onVideoStartPlay");
                                if (mImpressListener != null) {
                                    mImpressListener.onInterstitialAdVideoStart();
                                }
                            }

                            @Override
                            public void onVideoPause() {
                                Log.i("YtCustomerInterstitial", "onVideoPause");
                            }

                            @Override
                            public void onVideoComplete() {
                                Log.i("YtCustomerInterstitial", "onVideoComplete");
                                if (mImpressListener != null) {
                                    mImpressListener.onInterstitialAdVideoEnd();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void loadCustomNetworkAd(final Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        // Local extras are optional; the values must be Booleans, because they are cast and
        // unboxed to boolean.
        if (localExtra != null) {
            if (localExtra.containsKey("ENABLE_SHAKE")) {
                isShakeEnabled = (boolean) localExtra.get("ENABLE_SHAKE");
            }

            if (localExtra.containsKey("VIDEO_MUTE")) {
                isVideoMuted = (boolean) localExtra.get("VIDEO_MUTE");
            }
        }

        // An app_id key is required; without it the load fails at once with the error at the
        // bottom of this method and the SDK is not touched.
        if (serverExtra.containsKey("app_id")) {
            appId = (String) serverExtra.get("app_id");

            if (serverExtra.containsKey("slot_id")) {
                slotId = (String) serverExtra.get("slot_id");
            }

            // For example, extras with app_id and unit_id "u1" but no slot_id leave slotId empty,
            // so it becomes "u1".
            if (slotId == null || slotId.isEmpty()) {
                // fall back to unit_id when no slot_id was configured
                if (serverExtra.containsKey("unit_id")) {
                    slotId = (String) serverExtra.get("unit_id");
                }
            }

            // If neither key gives a non-empty id, the load fails before SDK init.
            if (slotId == null || slotId.isEmpty()) {
                notifyError(393217, "\u5e7f\u544a\u4f4did\u4e3a\u7a7a\uff0c\u8bf7\u68c0\u67e5\u805a\u5408\u540e\u53f0\u4e0b\u53d1\u914d\u7f6e!");
                return;
            }

            // The load starts from the init callback with the Activity if the context is one, and
            // with null otherwise.
            AllianceSdkInfo.init(context, appId, new AllianceSdkInfo.InitCallback() {
                @Override
                public void onResult(boolean b) {
                    if (context instanceof Activity) {
                        loadInterstitial((Activity) context);
                    } else {
                        loadInterstitial(null);
                    }
                }
            });
        } else {
            notifyError(393217, "\u5e94\u7528id\u6216\u5e7f\u544a\u4f4did\u4e3a\u7a7a\uff0c\u8bf7\u68c0\u67e5\u805a\u5408\u540e\u53f0\u4e0b\u53d1\u914d\u7f6e!");
        }
    }

    @Override
    public void destory() {
        // The ad is released on the UI thread, and nulling the field makes isAdReady return false
        // from then on.
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                    interstitialAd = null;
                }
            }
        });
    }

    @Override
    public String getNetworkName() {
        return AllianceSdkInfo.getSdkName();
    }

    @Override
    public Map<String, Object> getNetworkInfoMap() {
        // Until a load has parsed the ad info, the base class's map is returned.
        if (networkInfoMap != null) {
            return networkInfoMap;
        }

        return super.getNetworkInfoMap();
    }

    @Override
    public String getNetworkSDKVersion() {
        return AllianceSdkInfo.getSdkVersion();
    }

    @Override
    public boolean startBiddingRequest(final Context context, final Map<String, Object> serverExtra, final Map<String, Object> localExtra, final ATBiddingListener biddingListener) {
        // The flag must be set before the shared load path runs, so that every later result is
        // routed to the bidding listener.
        isBidding = true;
        loadCustomNetworkAd(context, serverExtra, localExtra);
        return true;
    }

    @Override
    public String getNetworkPlacementId() {
        // This stays empty until loadCustomNetworkAd has resolved slot_id or unit_id.
        return slotId;
    }

    @Override
    public boolean isAdReady() {
        return interstitialAd != null;
    }

    @Override
    public void show(final Activity activity) {
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is shown when no SDK object was created or the activity is null, and in
                // that case no callback fires.
                if (allianceAd != null && activity != null) {
                    allianceAd.showInterstitial(activity);
                }
            }
        });
    }
}
