// Stand-in for the Seldenix (YT) SSP ad SDK's ad request (com.seldenix.ssp.ad.api, not in the
// sources nor the registries). No ad network is behind it: a splash, rewarded video, banner,
// interstitial or feed load answers no fill (onError, on the main thread), so no ad is ever loaded
// or shown.
package com.seldenix.ssp.ad.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.seldenix.ssp.ad.api.reward.SARewardVideoAdLoadListener;
import com.seldenix.ssp.ad.api.splash.SASplashAdLoadListener;
import com.seldenix.ssp.ad.api.banner.SABannerAdLoadListener;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdLoadListener;
import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAdLoadListener;
import com.seldenix.ssp.ad.api.nativead.SANativeFeedAdLoadListener;

public class SAAllianceAd {
    public static final int NO_FILL = 40001;

    public void loadSASplashAd(SAAllianceAdParams params, Object extra, int timeoutMillis, SASplashAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(NO_FILL, "no fill for " + params.getPosId()));
    }

    public void showSplash(ViewGroup container) {
    }

    public void loadSARewardAd(SAAllianceAdParams params, SARewardVideoAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(NO_FILL, "no fill for " + params.getPosId()));
    }

    public void showRewardAd(Activity activity) {
    }

    public void loadSABannerAd(SAAllianceAdParams params, Object extra, SABannerAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(NO_FILL, "no fill for " + params.getPosId()));
    }

    public void showBanner(ViewGroup container) {
    }

    public void loadSAInterstitialAd(SAAllianceAdParams params, SAInterstitialAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(NO_FILL, "no fill for " + params.getPosId()));
    }

    public void showInterstitial(Activity activity) {
    }

    public void loadSAExpressFeedAd(SAAllianceAdParams params, Object extra, SAExpressFeedAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(NO_FILL, "no fill for " + params.getPosId()));
    }

    public void loadSANativeFeedAd(SAAllianceAdParams params, SANativeFeedAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(NO_FILL, "no fill for " + params.getPosId()));
    }
}
