// Stand-in for the Seldenix (YT) SSP ad SDK's native feed ad data (not in the sources nor the
// registries): the elements of a loaded native ad. No ad network is behind the SDK here, so none is
// ever loaded.
package com.seldenix.ssp.ad.api;

public interface SAAllianceNativeFeedAdData {
    String getECPM();

    void destroy();
}
