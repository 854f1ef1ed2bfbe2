// Stand-in for the AnyThink (TopOn) ad SDK's CustomNativeAd, which can't be had here: a loaded
// native (feed) ad a custom adapter hands back. Its notify calls tell the mediation of the ad's
// show, click, close and video; no ad is ever loaded here, so nothing listens to them.
package com.anythink.nativead.unitgroup.api;

import android.view.View;

import com.anythink.core.api.BaseAd;

public abstract class CustomNativeAd extends BaseAd {
    public void destroy() {
    }

    public View getAdMediaView(Object... objects) {
        return null;
    }

    public boolean isNativeExpress() {
        return false;
    }

    public boolean isValid() {
        return false;
    }

    public final void notifyAdImpression() {
    }

    public final void notifyAdClicked() {
    }

    public final void notifyAdDislikeClick() {
    }

    public final void notifyAdVideoStart() {
    }

    public final void notifyAdVideoEnd() {
    }

    public final void notifyAdVideoVideoPlayFail(String errorCode, String errorMsg) {
    }
}
