// Stand-in for Pangle's (com.bytedance.sdk.openadsdk) LocationProvider, which can't be had here: a
// location the app may hand to the SDK.
package com.bytedance.sdk.openadsdk;

public interface LocationProvider {
    double getLatitude();

    double getLongitude();
}
