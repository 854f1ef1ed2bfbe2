// Stand-in for the AnyThink (TopOn) ad SDK's CustomRewardVideoAdapter, which can't be had here: the
// base of a custom network's rewarded video adapter; mImpressionListener would hear a shown ad's
// play, click, reward and close (no ad is shown here).
package com.anythink.rewardvideo.unitgroup.api;

import android.app.Activity;

import com.anythink.core.api.ATBaseAdAdapter;

public abstract class CustomRewardVideoAdapter extends ATBaseAdAdapter {
    protected CustomRewardedVideoEventListener mImpressionListener;

    public abstract void show(Activity activity);
}
