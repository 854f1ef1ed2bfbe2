// Stand-in for the AnyThink (TopOn) ad SDK's ATInitMediation, which can't be had here: the base of a
// custom network's initialiser.
package com.anythink.core.api;

import android.content.Context;

import java.util.Map;

public abstract class ATInitMediation {
    public abstract void initSDK(Context context, Map<String, Object> serverExtras, MediationInitCallback callback);

    public abstract String getNetworkName();

    public abstract String getNetworkVersion();

    public int getAdapterBridgeVersion() {
        return 0;
    }
}
