// Stand-in for the Tianmu ad SDK's splash listener (com.tianmu, not in the registries).
package com.tianmu.ad.listener;

import com.tianmu.ad.bean.SplashAdInfo;
import com.tianmu.ad.error.TianmuError;

public interface SplashAdListener {
    void onAdReceive(SplashAdInfo adInfo);

    void onAdFailed(TianmuError error);

    void onAdExpose(SplashAdInfo adInfo);

    void onAdTick(long millisUntilFinished);

    void onAdClose(SplashAdInfo adInfo);

    void onAdClick(SplashAdInfo adInfo);

    void onAdSkip(SplashAdInfo adInfo);
}
