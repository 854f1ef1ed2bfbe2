// Stand-in for the Seldenix (YT) SSP ad SDK's banner ad (not in the sources nor the registries).
// No ad network is behind the SDK here, so no banner is ever loaded.
package com.seldenix.ssp.ad.api.banner;

public interface SABannerAd {
    String getECPM();

    void setBannerAdInteractionListener(SABannerAdInteractionListener listener);

    void destroy();
}
