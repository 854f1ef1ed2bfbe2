// Stand-in for AnyThink's (TopOn) Tencent GDT adapter GDTATCustomController, which can't be had
// here: the app's answers to what the GDT network may read.
package com.anythink.network.gdt;

public abstract class GDTATCustomController {
    public boolean isCanUseAndroidId() {
        return true;
    }

    public boolean isCanUseMacAddress() {
        return true;
    }

    public boolean getAgreePrivacyStrategy() {
        return true;
    }

    public boolean isCanUseDeviceId() {
        return true;
    }
}
