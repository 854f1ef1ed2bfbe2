// Stand-in for Meishu's ad SDK (com.meishu.sdk.core) MSAdConfig, which can't be had here: only its
// CustomController, the app's answers to what the SDK may read. The defaults are the SDK's own.
package com.meishu.sdk.core;

import android.location.Location;

import com.bytedance.sdk.openadsdk.LocationProvider;

/**
 * Holds only CustomController, whose every permission check answers true and every getter for a
 * device value or location answers null.
 */
public class MSAdConfig {
    public static class CustomController {
        public boolean isCanUseLocation() {
            return true;
        }

        public Location getLocation() {
            return null;
        }

        public LocationProvider getTTLocation() {
            return null;
        }

        public boolean isCanUsePhoneState() {
            return true;
        }

        public boolean isCsjUsePhoneState() {
            return true;
        }

        public String getDevImei() {
            return null;
        }

        public boolean isCanUseImsi() {
            return true;
        }

        public boolean isCanUseWifiState() {
            return true;
        }

        public boolean isCanUseAndroidId() {
            return true;
        }

        public String getAndroidId() {
            return null;
        }

        public String getMacAddress() {
            return null;
        }

        public String getOaid() {
            return null;
        }

        public boolean canUseStoragePermission() {
            return true;
        }

        public boolean canUseNetworkState() {
            return true;
        }

        public boolean canUseMacAddress() {
            return true;
        }

        public boolean canReadInstalledPackages() {
            return true;
        }

        public boolean isCanUsePermissionRecordAudio() {
            return true;
        }
    }
}
