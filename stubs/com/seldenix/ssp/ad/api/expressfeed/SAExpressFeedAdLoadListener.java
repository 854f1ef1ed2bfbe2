// Stand-in for the Seldenix (YT) SSP ad SDK's express feed load listener (not in the sources nor the registries).
package com.seldenix.ssp.ad.api.expressfeed;

import java.util.List;

public interface SAExpressFeedAdLoadListener {
    void onError(int code, String message);

    void onResourceLoad();

    void onExpressFeedAdLoad(List<SAExpressFeedAd> ads);
}
