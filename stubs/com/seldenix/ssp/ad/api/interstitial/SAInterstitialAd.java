// Stand-in for the Seldenix (YT) SSP ad SDK's interstitial ad (not in the sources nor the
// registries). No ad network is behind the SDK here, so none is ever loaded.
package com.seldenix.ssp.ad.api.interstitial;

import java.util.Map;

public interface SAInterstitialAd {
    String getECPM();

    Map<String, Object> getAdInfo();

    void setInterstitialAdInteractionListener(SAInterstitialAdInteractionListener listener);

    void setInterstitialAdVideoListener(SAInterstitialAdVideoListener listener);

    void destroy();
}
