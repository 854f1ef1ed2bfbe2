// Stand-in for AnyThink's (TopOn) Meishu adapter MsATInitManager, which can't be had here: it keeps
// the app's privacy controller; no Meishu SDK is behind it.
package com.anythink.network.meishu;

import com.meishu.sdk.core.MSAdConfig;

public class MsATInitManager {
    private static final MsATInitManager INSTANCE = new MsATInitManager();
    private MSAdConfig.CustomController customController;

    public static MsATInitManager getInstance() {
        return INSTANCE;
    }

    public void setCustomController(MSAdConfig.CustomController controller) {
        this.customController = controller;
    }
}
