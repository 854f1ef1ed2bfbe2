// Stand-in for the Seldenix (YT) SSP ad SDK's rewarded video interaction listener (not in the sources nor the registries).
package com.seldenix.ssp.ad.api.reward;

import com.seldenix.ssp.ad.bean.RewardInfo;

public interface SARewardVideoAdInteractionListener {
    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onVideoComplete();

    void onVideoError();

    void onRewardVerify(RewardInfo rewardInfo);
}
