// Stand-in for AnyThink's (TopOn) Tencent GDT adapter GDTATInitManager, which can't be had here: it
// keeps the app's privacy controller; no GDT SDK is behind it.
package com.anythink.network.gdt;

public class GDTATInitManager {
    private static final GDTATInitManager INSTANCE = new GDTATInitManager();
    private GDTATCustomController customController;

    public static GDTATInitManager getInstance() {
        return INSTANCE;
    }

    public void setGDTATCustomController(GDTATCustomController controller) {
        this.customController = controller;
    }

    public GDTATCustomController getGDTATCustomController() {
        return customController;
    }
}
