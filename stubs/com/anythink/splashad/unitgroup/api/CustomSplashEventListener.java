// Stand-in for the AnyThink (TopOn) ad SDK's CustomSplashEventListener, which can't be had here:
// what a custom splash adapter reports of a shown ad.
package com.anythink.splashad.unitgroup.api;

public interface CustomSplashEventListener {
    void onSplashAdShow();

    void onSplashAdClicked();

    void onSplashAdDismiss();
}
