// Stand-in for the Seldenix (YT) SSP ad SDK's interstitial interaction listener (not in the sources nor the registries).
package com.seldenix.ssp.ad.api.interstitial;

public interface SAInterstitialAdInteractionListener {
    void onAdShow();

    void onAdClick();

    void onSkippedVideo();

    void onAdDismiss();

    void onAdError(int code, String message);
}
