// Stand-in for Pangle's MediationPrivacyConfig, which can't be had here: the privacy switches of
// its mediation, off by default.
package com.bytedance.sdk.openadsdk.mediation.init;

public class MediationPrivacyConfig {
    public boolean isProgrammaticRecommend() {
        return false;
    }

    public boolean isLimitPersonalAds() {
        return false;
    }
}
