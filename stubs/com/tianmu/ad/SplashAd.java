// Stand-in for the Tianmu ad SDK's splash ad (com.tianmu, not in the registries). No ad network is
// behind it: every load answers no fill (onAdFailed, on the main thread), so nothing is ever
// received or shown.
package com.tianmu.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tianmu.ad.error.TianmuError;
import com.tianmu.ad.listener.SplashAdListener;

public class SplashAd {
    private SplashAdListener listener;

    public SplashAd(Context context) {
    }

    public void setListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String placementId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailed(new TianmuError(-2001, "no fill for " + placementId));
            }
        });
    }

    public void release() {
        listener = null;
    }
}
