// Stand-in for Getui's xiaomi vendor channel (com.igexin.assist.control.xiaomi.ManufacturePushManager; the
// Getui SDK is not in the registries). This device has no xiaomi push service, so isSupport answers false.
package com.igexin.assist.control.xiaomi;

import android.content.Context;

public class ManufacturePushManager {

    public ManufacturePushManager(Context context) {
    }

    public boolean isSupport() {
        return false;
    }
}
