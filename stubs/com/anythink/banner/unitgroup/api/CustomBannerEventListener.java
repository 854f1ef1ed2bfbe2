// Stand-in for the AnyThink (TopOn) ad SDK's CustomBannerEventListener, which can't be had here.
package com.anythink.banner.unitgroup.api;

public interface CustomBannerEventListener {
    void onBannerAdShow();

    void onBannerAdClicked();

    void onBannerAdClose();
}
