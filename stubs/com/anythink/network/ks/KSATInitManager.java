// Stand-in for AnyThink's (TopOn) Kuaishou adapter KSATInitManager, which can't be had here: it
// keeps the app's privacy controller; no Kuaishou SDK is behind it.
package com.anythink.network.ks;

public class KSATInitManager {
    private static final KSATInitManager INSTANCE = new KSATInitManager();
    private KSATCustomController customController;

    public static KSATInitManager getInstance() {
        return INSTANCE;
    }

    public void setKSATCustomController(KSATCustomController controller) {
        this.customController = controller;
    }

    public KSATCustomController getKSATCustomController() {
        return customController;
    }
}
