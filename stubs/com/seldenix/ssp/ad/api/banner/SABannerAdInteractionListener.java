// Stand-in for the Seldenix (YT) SSP ad SDK's banner interaction listener (not in the sources nor the registries).
package com.seldenix.ssp.ad.api.banner;

public interface SABannerAdInteractionListener {
    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onAdError(int code, String message);
}
