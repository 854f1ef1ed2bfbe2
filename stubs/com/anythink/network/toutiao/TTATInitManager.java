// Stand-in for AnyThink's (TopOn) Pangle adapter TTATInitManager, which can't be had here: it keeps
// the settings the app gives for the Pangle network; no Pangle SDK is behind it.
package com.anythink.network.toutiao;

import com.bytedance.sdk.openadsdk.TTCustomController;

public class TTATInitManager {
    private static final TTATInitManager INSTANCE = new TTATInitManager();
    private boolean openDirectDownload = true;
    private TTCustomController customController;

    public static TTATInitManager getInstance() {
        return INSTANCE;
    }

    public void setIsOpenDirectDownload(boolean open) {
        this.openDirectDownload = open;
    }

    public boolean isOpenDirectDownload() {
        return openDirectDownload;
    }

    public void setTtCustomController(TTCustomController controller) {
        this.customController = controller;
    }

    public TTCustomController getTtCustomController() {
        return customController;
    }
}
