// Stand-in for the AnyThink (TopOn) ad SDK's ATSplashAd, which can't be had here. There is no ad
// network behind it: every load answers no-fill (onNoAdError, on the main thread as the SDK
// calls back), so an app waiting for a splash ad goes on.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.anythink.core.api.AdError;

import java.util.Map;

public class ATSplashAd {
    private final String placementId;
    private ATSplashAdListener listener;

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener, int fetchAdTimeout) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public boolean isAdReady() {
        return false;
    }

    public void setAdListener(ATSplashAdListener listener) {
        this.listener = listener;
    }

    /** Scenes only label shows for the ad network's reports: nothing to do here. */
    public void entryAdScenario(String sceneId) {
    }

    /** Shows a loaded ad in the container; with no ad network behind, none is ever loaded. */
    public void show(Activity activity, ViewGroup container) {
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onNoAdError(new AdError("4001", "no fill for placement " + placementId));
            }
        });
    }
}
