// Stand-in for the AnyThink (TopOn) ad SDK's ATRewardVideoAd, which can't be had here. There is no
// ad network behind it: every load answers no fill (onRewardedVideoAdFailed, on the main thread as
// the SDK calls back), so no rewarded video is ever ready to show.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.AdError;

import java.util.Map;

public class ATRewardVideoAd {
    private final String placementId;
    private ATRewardVideoListener listener;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onRewardedVideoAdFailed(new AdError("4001", "no fill for placement " + placementId));
            }
        });
    }

    public boolean isAdReady() {
        return false;
    }

    /** Scenes only label shows for the ad network's reports: nothing to do here. */
    public void entryAdScenario(String sceneId) {
    }

    /** Shows a loaded ad; with no ad network behind, none is ever loaded. */
    public void show(Activity activity) {
    }
}
