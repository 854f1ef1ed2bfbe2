package cn.galvivo.util;

import android.content.Context;

/**
 * Content providers of third-party SDKs that read device data start only once the privacy policy
 * is agreed. reinstallProviders records the decision; the manifest declares no such provider, so
 * none is installed.
 */
public class ProviderHook {

    private static boolean installed;

    public static synchronized void reinstallProviders(Context context, boolean agreed) {
        installed = agreed;
    }
}
