// Stand-in for the AnyThink (TopOn) ad SDK's ATBiddingListener, which can't be had here: where a
// custom adapter answers a client-side bid.
package com.anythink.core.api;

public interface ATBiddingListener {
    void onC2SBiddingResultWithCache(ATBiddingResult result, BaseAd baseAd);
}
