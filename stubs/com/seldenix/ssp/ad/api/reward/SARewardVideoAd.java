// Stand-in for the Seldenix (YT) SSP ad SDK's loaded rewarded video (com.seldenix.ssp.ad.api.reward,
// not in the sources nor the registries). The stand-in's loads never fill, so none is ever made.
package com.seldenix.ssp.ad.api.reward;

import java.util.Map;

public abstract class SARewardVideoAd {
    public abstract Map<String, Object> getAdInfo();

    public abstract String getECPM();

    public abstract void setRewardVideoAdInteractionListener(SARewardVideoAdInteractionListener listener);

    public abstract void destroy();
}
