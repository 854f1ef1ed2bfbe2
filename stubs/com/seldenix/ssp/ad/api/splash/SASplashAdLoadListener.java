// Stand-in for the Seldenix (YT) SSP ad SDK's splash load listener (not in the sources nor the registries).
package com.seldenix.ssp.ad.api.splash;

public interface SASplashAdLoadListener {
    void onTimeOut();

    void onResourceLoad();

    void onSplashAdLoad(SASplashAd splashAd);

    void onError(int code, String message);
}
