// Stand-in for the Seldenix (YT) SSP ad SDK's loaded splash ad (com.seldenix.ssp.ad.api.splash, not
// in the sources nor the registries). The stand-in's loads never fill, so none is ever made.
package com.seldenix.ssp.ad.api.splash;

import java.util.Map;

public abstract class SASplashAd {
    public abstract Map<String, Object> getAdInfo();

    public abstract String getECPM();

    public abstract void setSplashAdInteractionListener(SASplashAdInteractionListener listener);

    public abstract void destroy();
}
