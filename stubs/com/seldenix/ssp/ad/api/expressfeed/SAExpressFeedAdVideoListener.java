// Stand-in for the Seldenix (YT) SSP ad SDK's express feed video listener (not in the sources nor the registries).
package com.seldenix.ssp.ad.api.expressfeed;

public interface SAExpressFeedAdVideoListener {
    void onVideoLoad();

    void onVideoStartPlay();

    void onVideoPause();

    void onVideoResume();

    void onVideoComplete();

    void onVideoError(int code, String message);
}
