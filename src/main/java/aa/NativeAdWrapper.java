package aa;

import android.content.Context;

import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.seldenix.ssp.ad.api.SAAllianceNativeFeedAdData;

/**
 * A YT native (element) feed ad as the mediation takes it: the ad data the network loaded, released
 * with the ad.
 */
public class NativeAdWrapper extends CustomNativeAd {
    private SAAllianceNativeFeedAdData adData;

    public NativeAdWrapper(Context context, SAAllianceNativeFeedAdData adData) {
        this.adData = adData;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (adData != null) {
            adData.destroy();
            adData = null;
        }
    }
}
