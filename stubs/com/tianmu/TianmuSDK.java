// Stand-in for the Tianmu ad SDK (com.tianmu, not in the registries): initialisation finishes at once
// (on the main thread); no ad network is behind it.
package com.tianmu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tianmu.config.TianmuInitConfig;
import com.tianmu.listener.TianmuInitListener;

public class TianmuSDK {
    private static final TianmuSDK INSTANCE = new TianmuSDK();

    public static TianmuSDK getInstance() {
        return INSTANCE;
    }

    public String getSdkVersion() {
        return "0";
    }

    public void init(Context context, TianmuInitConfig config, TianmuInitListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onInitFinished);
    }
}
