// Stand-in for Getui's oppo vendor channel (com.igexin.assist.control.oppo.ManufacturePushManager; the
// Getui SDK is not in the registries). This device has no oppo push service, so isSupport answers false.
package com.igexin.assist.control.oppo;

import android.content.Context;

public class ManufacturePushManager {

    public ManufacturePushManager(Context context) {
    }

    public boolean isSupport() {
        return false;
    }
}
