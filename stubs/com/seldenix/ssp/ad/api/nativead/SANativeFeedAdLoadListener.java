// Stand-in for the Seldenix (YT) SSP ad SDK's native feed load listener (not in the sources nor the registries).
package com.seldenix.ssp.ad.api.nativead;

import com.seldenix.ssp.ad.api.SAAllianceNativeFeedAdData;

public interface SANativeFeedAdLoadListener {
    void onError(int code, String message);

    void onResourceLoad();

    void onNativeFeedAdLoad(SAAllianceNativeFeedAdData adData);
}
