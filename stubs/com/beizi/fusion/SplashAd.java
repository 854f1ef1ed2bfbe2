// Stand-in for the BeiZi ad SDK's splash ad (com.beizi.fusion, not in the registries). No ad network
// is behind it: every load answers no fill (onAdFailedToLoad with NO_FILL, on the main thread), so
// nothing is ever loaded or shown.
package com.beizi.fusion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd {
    public static final int NO_FILL = 3;

    private final AdListener listener;

    public SplashAd(Context context, ViewGroup container, String placementId, AdListener listener, long timeoutMillis) {
        this.listener = listener;
    }

    public void loadAd(int widthDp, int heightDp) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(NO_FILL));
    }

    public int getECPM() {
        return 0;
    }

    public void show(ViewGroup container) {
    }

    public void cancel(Context context) {
    }
}
