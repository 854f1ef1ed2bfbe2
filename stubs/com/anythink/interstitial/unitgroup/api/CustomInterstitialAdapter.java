// Stand-in for the AnyThink (TopOn) ad SDK's CustomInterstitialAdapter, which can't be had here:
// the base of a custom network's interstitial adapter; mImpressListener would hear a shown ad's
// show, click, video and close events (no ad is shown here).
package com.anythink.interstitial.unitgroup.api;

import android.app.Activity;

import com.anythink.core.api.ATBaseAdAdapter;

public abstract class CustomInterstitialAdapter extends ATBaseAdAdapter {
    protected CustomInterstitialEventListener mImpressListener;

    public abstract void show(Activity activity);
}
