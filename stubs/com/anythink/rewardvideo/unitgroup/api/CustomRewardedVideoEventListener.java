// Stand-in for the AnyThink (TopOn) ad SDK's CustomRewardedVideoEventListener, which can't be had
// here: what a custom rewarded video adapter reports of a shown ad.
package com.anythink.rewardvideo.unitgroup.api;

public interface CustomRewardedVideoEventListener {
    void onRewardedVideoAdPlayStart();

    void onRewardedVideoAdPlayEnd();

    void onRewardedVideoAdPlayFailed(String errorCode, String errorMsg);

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdPlayClicked();

    void onReward();
}
