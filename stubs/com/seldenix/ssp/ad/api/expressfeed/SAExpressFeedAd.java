// Stand-in for the Seldenix (YT) SSP ad SDK's express (rendered) feed ad (not in the sources nor
// the registries). No ad network is behind the SDK here, so none is ever loaded.
package com.seldenix.ssp.ad.api.expressfeed;

import java.util.Map;

public interface SAExpressFeedAd {
    String getECPM();

    Map<String, Object> getAdInfo();

    void setExpressFeedAdInteractionListener(SAExpressFeedAdInteractionListener listener);

    void setExpressFeedAdVideoListener(SAExpressFeedAdVideoListener listener);

    void render();

    void destroy();
}
