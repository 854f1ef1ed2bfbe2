// Stand-in for the AnyThink (TopOn) ad SDK's CustomNativeAdapter, which can't be had here: the base
// of a custom network's native (feed) adapter, which hands each loaded ad over as a CustomNativeAd.
package com.anythink.nativead.unitgroup.api;

import com.anythink.core.api.ATBaseAdAdapter;

public abstract class CustomNativeAdapter extends ATBaseAdAdapter {
    /** A native ad is handed over with its load; the adapter keeps none ready. */
    @Override
    public boolean isAdReady() {
        return false;
    }
}
