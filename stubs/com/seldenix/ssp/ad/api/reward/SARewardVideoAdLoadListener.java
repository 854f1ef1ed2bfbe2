// Stand-in for the Seldenix (YT) SSP ad SDK's rewarded video load listener (not in the sources nor the registries).
package com.seldenix.ssp.ad.api.reward;

public interface SARewardVideoAdLoadListener {
    void onError(int code, String message);

    void onResourceLoad();

    void onRewardVideoAdLoad(SARewardVideoAd rewardVideoAd);
}
