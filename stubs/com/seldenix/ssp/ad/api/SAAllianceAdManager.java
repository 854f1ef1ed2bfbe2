// Stand-in for the Seldenix (YT) SSP ad SDK's ad manager (com.seldenix.ssp.ad.api, not in the
// sources nor the registries): makes an ad request object.
package com.seldenix.ssp.ad.api;

import android.app.Activity;

public class SAAllianceAdManager {
    public SAAllianceAd createSAAllianceAd(Activity activity) {
        return new SAAllianceAd();
    }
}
