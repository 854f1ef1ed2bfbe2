// Stand-in for Getui's vivo vendor channel (com.igexin.assist.control.vivo.ManufacturePushManager; the
// Getui SDK is not in the registries). This device has no vivo push service, so isSupport answers false.
package com.igexin.assist.control.vivo;

import android.content.Context;

public class ManufacturePushManager {

    public ManufacturePushManager(Context context) {
    }

    public boolean isSupport() {
        return false;
    }
}
