// Stand-in for AnyThink's (TopOn) Kuaishou adapter KSATCustomController, which can't be had here:
// the app's answers to what the Kuaishou network may read.
package com.anythink.network.ks;

import com.kwad.sdk.api.KsCustomController;

public abstract class KSATCustomController {
    public boolean getCanReadICCID() {
        return true;
    }

    public boolean getCanReadNearbyWifiList() {
        return true;
    }

    public boolean getCanReadMacAddress() {
        return true;
    }

    public KsCustomController getKsCustomeController() {
        return null;
    }
}
