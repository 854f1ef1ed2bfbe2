// Stand-in for the Getui push SDK (com.igexin.sdk, not on Maven Central): this build receives no
// push messages, so initializing the service does nothing.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }
}
