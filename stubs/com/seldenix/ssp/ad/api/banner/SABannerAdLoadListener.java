// Stand-in for the Seldenix (YT) SSP ad SDK's banner load listener (not in the sources nor the registries).
package com.seldenix.ssp.ad.api.banner;

import android.view.View;

public interface SABannerAdLoadListener {
    void onError(int code, String message);

    void onResourceLoad();

    void onBannerAdLoad(SABannerAd bannerAd, View view);
}
