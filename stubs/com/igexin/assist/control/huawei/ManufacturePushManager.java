// Stand-in for Getui's huawei vendor channel (com.igexin.assist.control.huawei.ManufacturePushManager; the
// Getui SDK is not in the registries). This device has no huawei push service, so isSupport answers false.
package com.igexin.assist.control.huawei;

import android.content.Context;

public class ManufacturePushManager {

    public ManufacturePushManager(Context context) {
    }

    public boolean isSupport() {
        return false;
    }
}
