package z9;

import android.content.Context;

import com.seldenix.ssp.ad.api.SAAllianceAdSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The YT (Seldenix SSP) ad network as the mediation names it: its name and version, its one-time
 * set-up with the app id, and what a filled ad tells of itself.
 */
public class AllianceSdkInfo {
    private static boolean initialized;

    public interface InitCallback {
        void onResult(boolean success);
    }

    public static String getSdkName() {
        return "YT";
    }

    public static String getSdkVersion() {
        return SAAllianceAdSdk.getSdkVersion();
    }

    public static synchronized void init(Context context, String appId, InitCallback callback) {
        if (!initialized) {
            SAAllianceAdSdk.init(context.getApplicationContext(), appId);
            initialized = true;
        }
        callback.onResult(true);
    }

    public static Map<String, Object> parseAdInfo(Map<String, Object> adInfo) {
        return adInfo == null ? null : new HashMap<>(adInfo);
    }
}
