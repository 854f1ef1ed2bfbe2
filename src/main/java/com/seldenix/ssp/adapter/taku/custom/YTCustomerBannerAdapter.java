/*
 * Bridges an ad SDK's banner into the mediation framework's custom banner adapter.
 * loadCustomNetworkAd reads the app id, slot id and width from the server and local extras,
 * initialises the SDK through AllianceSdkInfo.init, and then loadBanner builds the request
 * parameters and asks the SDK for a banner inside a runnable given to
 * ThreadHelper.runOnWorkerThread. When the ad arrives, its eCPM goes to the bidding listener if
 * startBiddingRequest set the bidding flag; otherwise the load listener is told the ad is cached.
 * Click, show and close events are then forwarded to mImpressionEventListener, and the view is
 * stored for getBannerView. Every failure goes through reportLoadError, which uses the same flag
 * to choose the listener.
 */
package com.seldenix.ssp.adapter.taku.custom;

import aa.RewardVideoBidAdapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ba.ThreadHelper;

import com.seldenix.ssp.ad.api.SAAllianceAd;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.SAAllianceAdSdk;
import com.seldenix.ssp.ad.api.banner.SABannerAd;
import com.seldenix.ssp.ad.api.banner.SABannerAdInteractionListener;
import com.seldenix.ssp.ad.api.banner.SABannerAdLoadListener;
import com.anythink.banner.unitgroup.api.CustomBannerAdapter;
import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;

import java.util.Map;
import java.util.UUID;

import z9.AllianceSdkInfo;

public class YTCustomerBannerAdapter extends CustomBannerAdapter {

    public String appId = "";
    public String slotId = "";
    public SABannerAd banner;
    /**
     * When set, getNetworkInfoMap returns this map instead of the superclass map.
     */
    public Map<String, Object> networkInfoMap;
    public View bannerView;
    /**
     * Set to true only by startBiddingRequest. It decides whether results go to mBiddingListener
     * or to mLoadListener.
     */
    public boolean bidding = false;
    public boolean enableShake = true;
    public boolean videoMute = true;
    /**
     * Holds a width as a decimal string. If the string is empty or not numeric, the parse in
     * loadBanner throws; that error is caught and logged, and neither accepted width is set.
     */
    public String width = "";
    /**
     * Keeps a non-Activity context so the fallback container in onBannerAdLoad can still be built
     * when loadBanner received a null activity.
     */
    private Context loadContext;

    @Override
    public void destory() {
        // The null check and the release both run inside the runnable, so calls made after the
        // banner has been released do nothing.
        ThreadHelper.runAsync(new Runnable() {
            @Override
            public void run() {
                if (banner != null) {
                    banner.destroy();
                    banner = null;
                }
            }
        });
    }

    @Override
    public View getBannerView() {
        // bannerView stays null until onBannerAdLoad assigns it, so calling this before the load
        // finishes only logs and returns null.
        if (bannerView == null) {
            Log.e("YtCustomerBanner", "ad view is null, please check if load finish");
        }
        return bannerView;
    }

    @Override
    public Map<String, Object> getNetworkInfoMap() {
        if (networkInfoMap != null) {
            return networkInfoMap;
        } else {
            return super.getNetworkInfoMap();
        }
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
    public void loadCustomNetworkAd(Context context, Map<String, Object> map, Map<String, Object> map1) {
        // The local extras are optional. Their flags are cast directly, so any values present must
        // be Booleans.
        if (map1 != null) {
            if (map1.containsKey("ENABLE_SHAKE")) {
                enableShake = (boolean) map1.get("ENABLE_SHAKE");
            }
            if (map1.containsKey("VIDEO_MUTE")) {
                videoMute = (boolean) map1.get("VIDEO_MUTE");
            }
        }
        // Without app_id nothing is loaded and the error is reported at once. slot_id is read
        // first.
        if (map.containsKey("app_id")) {
            appId = (String) map.get("app_id");
            if (map.containsKey("slot_id")) {
                slotId = (String) map.get("slot_id");
            }
            // unit_id is the fallback when slot_id is missing or empty. If both are empty, the
            // load is rejected.
            if (slotId == null || slotId.isEmpty()) {
                if (map.containsKey("unit_id")) {
                    slotId = (String) map.get("unit_id");
                }
            }
            if (slotId == null || slotId.isEmpty()) {
                reportLoadError(393217, "广告位id为空，请检查聚合后台下发配置!");
                return;
            }
            if (map.containsKey("width")) {
                width = map.get("width").toString();
            }
            // Priority runs from local key_width, to local width, to server width. key_width is
            // treated as pixels and converted; for example, 1080 at density 3.0 becomes "360".
            if (map1 != null && map1.containsKey("key_width")) {
                width = map1.get("key_width").toString();
                width = pxToDp(context, Integer.valueOf(width)) + "";
            } else if (map1 != null && map1.containsKey("width")) {
                width = map1.get("width").toString();
            }
            // The load starts only from the init callback. An Activity context is passed on to the
            // SDK; any other context is kept in loadContext and loadBanner receives null.
            AllianceSdkInfo.init(context, appId, new AllianceSdkInfo.InitCallback() {
                @Override
                public void onResult(boolean success) {
                    if (context instanceof Activity) {
                        loadBanner((Activity) context);
                    } else {
                        loadContext = context;
                        loadBanner(null);
                    }
                }
            });
        } else {
            reportLoadError(393217, "应用id或广告位id为空，请检查聚合后台下发配置!");
        }
    }

    /**
     * In bidding mode the error code is dropped and only the message goes into the failed bid
     * result. Otherwise the code is sent as a string.
     */
    public final void reportLoadError(int errorCode, String errorMsg) {
        if (bidding) {
            if (mBiddingListener != null) {
                mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(errorMsg), null);
            }
        } else {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError(errorCode + "", errorMsg);
            }
        }
    }

    public final int pxToDp(Context context, int px) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Divides by the display density and rounds. For example, 1080 px at density 2.75 gives
        // 392.7, which rounds to 393.
        return Math.round((float) px / scale);
    }

    public final void loadBanner(final Activity activity) {
        ThreadHelper.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                // 创建广告请求参数AdSlot
                SAAllianceAdParams adSlot = new SAAllianceAdParams();
                Log.i("YTAdapter", "----加载优推横幅广告，slotId = " + slotId + "----, 宽度 = " + width);
                adSlot.setPosId(slotId);
                adSlot.setEnableShake(enableShake);
                adSlot.setMute(videoMute);
                // Both mute setters take the same videoMute value.
                adSlot.setVideoMuted(videoMute);
                try {
                    // The image width and the express view width share one parsed value, so one
                    // bad string leaves both unset.
                    adSlot.setImageAcceptedWidth(Integer.valueOf(width));
                    adSlot.setExpressViewAcceptedWidth(Integer.valueOf(width));
                } catch (Exception e) {
                    Log.e("YtCustomerBanner", "set params error");
                    e.printStackTrace();
                }
                // 创建广告管理类
                SAAllianceAd saAllianceAd = SAAllianceAdSdk.getSAAllianceAdManager().createSAAllianceAd(activity);
                if (saAllianceAd == null) {
                    reportLoadError(393218, "create SAAllianceAd fail");
                    return;
                }
                // 创建聚合竞价代理
                RewardVideoBidAdapter biddingNotice = new RewardVideoBidAdapter(saAllianceAd);
                saAllianceAd.loadSABannerAd(adSlot, null, new SABannerAdLoadListener() {
                    @Override
                    public void onBannerAdLoad(SABannerAd ad, View view) {
                        if (ad == null) {
                            reportLoadError(393218,
                                    "load fail, SABannerAd is null");
                            return;
                        }
                        // The banner is stored before any listener is called, so destory can
                        // release it whatever is reported next.
                        banner = ad;
                        if (bidding) {
                            double ecpmDouble = 0;
                            try {
                                // getECPM returns a string. A parse failure leaves 0, which the
                                // check below turns into a failed bid.
                                ecpmDouble = Double.parseDouble(banner.getECPM());
                            } catch (Exception ignore) {
                            }
                            // A zero or unparsable eCPM is reported as a failure only.
                            if (ecpmDouble <= 0) {
                                reportLoadError(0, "bid ecpm error!");
                                return;
                            }
                            ATAdConst.CURRENCY currency = ATAdConst.CURRENCY.RMB;
                            // A fresh random id is made for each bid response.
                            String bidId = UUID.randomUUID().toString();
                            if (mBiddingListener != null) {
                                // The eCPM is divided by 100 and reported in RMB; for example,
                                // "250" is bid as 2.5.
                                mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(ecpmDouble / 100, bidId, biddingNotice, currency), null);
                            }
                        } else {
                            if (mLoadListener != null) {
                                mLoadListener.onAdCacheLoaded();
                            }
                        }
                        // The listener is attached after the load is reported. Because onAdError
                        // goes through reportLoadError, an error raised after the load still
                        // reaches the bidding or load listener.
                        banner.setBannerAdInteractionListener(new SABannerAdInteractionListener() {
                            @Override
                            public void onAdClick() {
                                Log.i("YtCustomerBanner", "onAdClick");
                                if (mImpressionEventListener != null) {
                                    mImpressionEventListener.onBannerAdClicked();
                                }
                            }

                            @Override
                            public void onAdClose() {
                                Log.i("YtCustomerBanner", "onAdClose: ");
                                if (mImpressionEventListener != null) {
                                    mImpressionEventListener.onBannerAdClose();
                                }
                            }

                            @Override
                            public void onAdError(int errorCode, String errorMsg) {
                                Log.e("YtCustomerBanner", "onAdError, error code = " + errorCode + ", error msg = " + errorMsg);
                                reportLoadError(errorCode, errorMsg);
                            }

                            @Override
                            public void onAdShow() {
                                Log.i("YtCustomerBanner", "onAdShow");
                                if (mImpressionEventListener != null) {
                                    mImpressionEventListener.onBannerAdShow();
                                }
                            }
                        });
                        // When the SDK gives no view, the banner is rendered into a new
                        // wrap-content FrameLayout built from the activity passed to loadBanner,
                        // or from the load context when that activity is null.
                        if (view == null) {
                            FrameLayout container = new FrameLayout(activity != null ? activity : loadContext);
                            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            // showBanner renders the ad into the container, and that container
                            // becomes the view the framework shows.
                            saAllianceAd.showBanner(container);
                            bannerView = container;
                        } else {
                            bannerView = view;
                        }
                    }


                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e("YtCustomerBanner", "onAdError, error code = " + errorCode + ", error msg = " + errorMsg);
                        reportLoadError(errorCode, errorMsg);
                    }

                    @Override
                    public void onResourceLoad() {

                    }
                });
            }
        });
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtrasMap, Map<String, Object> localExtrasMap, ATBiddingListener biddingListener) {
        // The flag is set before loading so that every success and failure of this request is
        // routed to the bidding listener. The method returns true at once, and the result arrives
        // later.
        bidding = true;
        loadCustomNetworkAd(context, serverExtrasMap, localExtrasMap);
        return true;
    }

}
