// Stand-in for the AnyThink (TopOn) ad SDK's CustomBannerAdapter, which can't be had here: the base
// of a custom network's banner adapter; mImpressionEventListener would hear a shown banner's show,
// click and close (no banner is shown here).
package com.anythink.banner.unitgroup.api;

import android.view.View;

import com.anythink.core.api.ATBaseAdAdapter;

public abstract class CustomBannerAdapter extends ATBaseAdAdapter {
    protected CustomBannerEventListener mImpressionEventListener;

    public abstract View getBannerView();

    /** A banner is shown as soon as it loads; the mediation caches none. */
    @Override
    public boolean isAdReady() {
        return false;
    }
}
