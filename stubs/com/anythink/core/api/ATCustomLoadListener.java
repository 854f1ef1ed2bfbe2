// Stand-in for the AnyThink (TopOn) ad SDK's ATCustomLoadListener, which can't be had here: how a
// custom adapter tells the mediation layer that its ad loaded or failed.
package com.anythink.core.api;

public interface ATCustomLoadListener {
    void onAdCacheLoaded(BaseAd... ads);

    void onAdLoadError(String errorCode, String errorMsg);
}
