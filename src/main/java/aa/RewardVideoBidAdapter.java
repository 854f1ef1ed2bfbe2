package aa;

import com.seldenix.ssp.ad.api.SAAllianceAd;

/**
 * The bid notice a YT ad adapter hands the mediation with a won bid: the ad request it won with.
 */
public class RewardVideoBidAdapter {
    private final SAAllianceAd allianceAd;

    public RewardVideoBidAdapter(SAAllianceAd allianceAd) {
        this.allianceAd = allianceAd;
    }
}
