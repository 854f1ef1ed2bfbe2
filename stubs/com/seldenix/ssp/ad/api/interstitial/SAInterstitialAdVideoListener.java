// Stand-in for the Seldenix (YT) SSP ad SDK's interstitial video listener (not in the sources nor the registries).
package com.seldenix.ssp.ad.api.interstitial;

public interface SAInterstitialAdVideoListener {
    void onVideoLoad();

    void onVideoError(int code, String message);

    void onVideoStartPlay();

    void onVideoPause();

    void onVideoComplete();
}
