// Stand-in for the Seldenix (YT) SSP ad SDK's splash interaction listener (not in the sources nor the registries).
package com.seldenix.ssp.ad.api.splash;

public interface SASplashAdInteractionListener {
    void onAdClick();

    void onAdShow();

    void onAdSkip();

    void onAdTimeOver();
}
