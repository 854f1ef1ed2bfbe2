// Stand-in for AnyThink's (TopOn) Baidu adapter BaiduATInitManager, which can't be had here: it keeps
// the app's config builder and privacy controller; no Baidu ad SDK is behind it.
package com.anythink.network.baidu;

import com.baidu.mobads.sdk.api.BDAdConfig;

public class BaiduATInitManager {
    private static final BaiduATInitManager INSTANCE = new BaiduATInitManager();
    private BDAdConfig.Builder configBuilder;
    private BaiduATCustomController customController;

    public static BaiduATInitManager getInstance() {
        return INSTANCE;
    }

    public void setBDAdConfigBuilder(BDAdConfig.Builder builder) {
        this.configBuilder = builder;
    }

    public void setBaiduATCustomController(BaiduATCustomController controller) {
        this.customController = controller;
    }
}
