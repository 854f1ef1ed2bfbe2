// Stand-in for Getui's meizu vendor channel (com.igexin.assist.control.meizu.ManufacturePushManager; the
// Getui SDK is not in the registries). This device has no meizu push service, so isSupport answers false.
package com.igexin.assist.control.meizu;

import android.content.Context;

public class ManufacturePushManager {

    public ManufacturePushManager(Context context) {
    }

    public boolean isSupport() {
        return false;
    }
}
