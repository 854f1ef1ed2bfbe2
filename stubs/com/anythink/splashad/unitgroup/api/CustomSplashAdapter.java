// Stand-in for the AnyThink (TopOn) ad SDK's CustomSplashAdapter, which can't be had here: the base
// of a custom network's splash adapter; mImpressionListener would hear a shown ad's show, click and
// dismiss (no ad is shown here).
package com.anythink.splashad.unitgroup.api;

import android.app.Activity;
import android.view.ViewGroup;

import com.anythink.core.api.ATBaseAdAdapter;

public abstract class CustomSplashAdapter extends ATBaseAdAdapter {
    protected CustomSplashEventListener mImpressionListener;

    public abstract void show(Activity activity, ViewGroup container);
}
