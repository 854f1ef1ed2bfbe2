/*
 * Keeps a list of preloaded splash ads and acts as the ATSplashAdListener for every ad it creates,
 * relaying each event to one outside listener. preloadAd runs only after privacy consent and
 * creates, caches and starts loading an ad. getOrCreateAd later takes the first ready cached ad or
 * builds a fresh one. The cache is cleared once more than 20 minutes pass since lastLoadTime,
 * which only setLoadTime updates. Because every ad shares this listener, events from different ads
 * reach the same outside listener.
 */
package app.ad;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;

import java.util.ArrayList;
import java.util.Map;

import privacy.PrivacyConsent;
import app.util2.LogUtils2;

public class SplashAdManager implements ATSplashAdListener {
    public static final SplashAdManager INSTANCE = new SplashAdManager();

    public Activity activity;
    /**
     * Zero means no load time was recorded, and the expiry check is skipped.
     */
    public long lastLoadTime = 0;
    public static String splashPlacementId = "YOUR_SPLASH_PLACEMENT_ID";
    public static String splashFallbackId = "YOUR_SPLASH_FALLBACK_PLACEMENT_ID";
    public ATSplashAdListener listener;
    public ATAdInfo adInfo;
    /**
     * Shared by all create calls; each getOrCreateAd or preloadAd overwrites it before building an
     * ad.
     */
    public int timeoutMillis = 5000;
    public ArrayList<ATSplashAd> adCache = new ArrayList<>();

    public static SplashAdManager getInstance() {
        return INSTANCE;
    }

    public ATAdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * A newly built ad is neither added to the cache nor loaded here; only a cached ready ad comes
     * back already loaded.
     */
    public ATSplashAd getOrCreateAd(Context context, String placementId, Map<String, Object> localExtra, int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;

        //预缓存的广告有时效性，超过20分钟清空缓存
        if (lastLoadTime != 0) {
            long duration = System.currentTimeMillis() - lastLoadTime;

            // 1200000 ms is 20 × 60 × 1000, so with lastLoadTime set 21 minutes ago the duration
            // is 1260000 and every cached ad is dropped.
            if (duration > 1200000L) {
                adCache.clear();
            }
        }

        ATSplashAd ad = takeReadyAd(context);
        if (ad == null) {
            ad = new ATSplashAd(context, placementId, this, this.timeoutMillis);
            if (localExtra != null) {
                ad.setLocalExtra(localExtra);
            }
        }
        return ad;
    }

    public ATSplashAd takeReadyAd(Context context) {
        // The size is captured once, but the loop returns right after removing an element, so the
        // stale size is never used afterwards. Ads not yet ready stay in the list.
        for (int i = 0, size = adCache.size(); i < size; ++i) {
            ATSplashAd ad = adCache.get(i);
            if (ad != null && ad.isAdReady()) {
                adCache.remove(i);
                return ad;
            }
        }
        return null;
    }

    public ATSplashAd preloadAd(Context context, String placementId, Map<String, Object> localExtra, int timeoutMillis) {
        // Without consent no ad is built and null is returned.
        if (!PrivacyConsent.getInstance().isAgreed()) {
            return null;
        }

        this.timeoutMillis = timeoutMillis;
        ATSplashAd ad = new ATSplashAd(context, placementId, this, this.timeoutMillis);

        if (localExtra != null) {
            ad.setLocalExtra(localExtra);
        }

        // The ad is cached before loading starts, so takeReadyAd can find it once its load
        // completes.
        adCache.add(ad);
        if (!ad.isAdReady()) {
            ad.loadAd();
        }
        return ad;
    }

    public void removeAd(ATSplashAd ad) {
        if (ad != null) {
            // Removal uses the list's equality lookup; the isEmpty check only skips the call on an
            // empty list.
            if (!adCache.isEmpty()) {
                adCache.remove(ad);
            }
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return this.activity;
    }

    public void setListener(ATSplashAdListener listener) {
        this.listener = listener;
    }

    public void setAdInfo(ATAdInfo entity) {
        this.adInfo = entity;
    }

    public void setLoadTime(long loadTime) {
        this.lastLoadTime = loadTime;
    }

    /**
     * This and the callbacks below log and then forward the same arguments to the outside listener
     * when one is set.
     */
    @Override
    public void onNoAdError(AdError adError) {
        LogUtils2.logWithTag("SplashAd", "onNoAdError");
        if (listener != null) {
            listener.onNoAdError(adError);
        }
    }

    /**
     * 开屏广告加载完毕。
     */
    @Override
    public void onAdLoaded(boolean fetchAdSuccess) {
        LogUtils2.logWithTag("SplashAd", "onAdLoaded");
        if (listener != null) {
            listener.onAdLoaded(fetchAdSuccess);
        }
    }

    @Override
    public void onAdLoadTimeout() {
        LogUtils2.logWithTag("SplashAd", "onAdLoadTimeout");
        if (listener != null) {
            listener.onAdLoadTimeout();
        }
    }

    @Override
    public void onAdShow(ATAdInfo entity) {
        LogUtils2.logWithTag("SplashAd", "onAdShow");
        if (listener != null) {
            listener.onAdShow(entity);
        }
    }

    @Override
    public void onAdClick(ATAdInfo entity) {
        LogUtils2.logWithTag("SplashAd", "onAdClick");
        if (listener != null) {
            listener.onAdClick(entity);
        }
    }

    /**
     * 开屏广告关闭。
     *
     * @param entity  广告信息
     * @param adExtra 开屏关闭相关的信息。
     */
    @Override
    public void onAdDismiss(ATAdInfo entity, ATSplashAdExtraInfo adExtra) {
        LogUtils2.logWithTag("SplashAd", "onAdDismiss");
        if (listener != null) {
            listener.onAdDismiss(entity, adExtra);
        }
    }
}
