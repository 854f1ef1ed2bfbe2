// Stand-in for the Seldenix (YT) SSP ad SDK's interstitial load listener (not in the sources nor the registries).
package com.seldenix.ssp.ad.api.interstitial;

public interface SAInterstitialAdLoadListener {
    void onError(int code, String message);

    void onResourceLoad();

    void onInterstitialAdLoad(SAInterstitialAd interstitialAd);
}
