// Stand-in for the Tianmu ad SDK's received splash ad (com.tianmu, not in the registries). The
// stand-in's loads never fill, so none is ever made.
package com.tianmu.ad.bean;

import android.view.View;

public abstract class SplashAdInfo {
    public abstract int getBidPrice();

    public abstract String getKey();

    public abstract void sendWinNotice(int price);

    public abstract View getSplashAdView();

    public abstract void render();
}
