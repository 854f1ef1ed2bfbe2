/*
 * Configures the ad mediation SDK and each of its network adapters, then starts it. initSdk first
 * limits what ATSDK may upload and hands it caller-supplied identifiers. It then installs one
 * custom controller per network adapter, all before ATSDK.init runs. Most permission callbacks
 * either return a fixed false or return PrivacyConsent.isAgreed(), which is read whenever an
 * adapter calls the method, not when the controller is installed. Identifier getters return fields
 * of the DeviceIdentifiers passed in, which the anonymous controllers capture by reference.
 */
package app.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.anythink.core.api.ATSDK;
import com.anythink.core.api.ATUserDeviceInfo;
import com.anythink.network.baidu.BaiduATCustomController;
import com.anythink.network.baidu.BaiduATInitManager;
import com.anythink.network.gdt.GDTATCustomController;
import com.anythink.network.gdt.GDTATInitManager;
import com.anythink.network.ks.KSATCustomController;
import com.anythink.network.ks.KSATInitManager;
import com.anythink.network.meishu.MsATInitManager;
import com.anythink.network.toutiao.TTATInitManager;
import com.baidu.mobads.sdk.api.BDAdConfig;
import com.beizi.fusion.BeiZis;
import com.bytedance.sdk.openadsdk.LocationProvider;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.kwad.sdk.api.KsCustomController;
import com.meishu.sdk.core.MSAdConfig;

import app.config3.DeviceIdentifiers;
import privacy.PrivacyConsent;
import app.util2.AppContext;

/**
 * Stateless apart from the log tag, so the singleton exists only to give callers one shared entry
 * point.
 */
public class AdSdkManager {
    public String tag = "AdManager";

    /**
     * Eager singleton, created when the class is loaded.
     */
    public static final AdSdkManager INSTANCE = new AdSdkManager();

    public static AdSdkManager getInstance() {
        return INSTANCE;
    }

    @SuppressLint("MissingPermission")
    public void initSdk(Context context, DeviceIdentifiers deviceIds) {
        ATSDK.integrationChecking(context);

        // These exclusions are registered before ATSDK.init so they already apply when the SDK
        // starts.
        ATSDK.deniedUploadDeviceInfo("android_id");
        ATSDK.deniedUploadDeviceInfo("ip_v4");
        ATSDK.deniedUploadDeviceInfo("ip_v6");

        // OAID and IMEI are copied into ATUserDeviceInfo now, so later reassignment of these
        // deviceIds fields is not seen by this object, unlike the controller getters below.
        ATUserDeviceInfo userDeviceInfo = new ATUserDeviceInfo();
        userDeviceInfo.setDevOaid(deviceIds.oaid);
        userDeviceInfo.setDevImei(deviceIds.imei);
        ATSDK.setATUserDeviceInfo(userDeviceInfo);

        TTATInitManager.getInstance().setIsOpenDirectDownload(false);
        // Wi-Fi state, location, audio recording, phone state and Android ID use are fixed to
        // false. Only external storage writes depend on consent, and the getters supply
        // identifiers from deviceIds and AppContext.
        TTATInitManager.getInstance().setTtCustomController(new TTCustomController() {
            @Override
            public boolean isCanUseWifiState() {
                return false;
            }

            @Override
            public String getMacAddress() {
                return deviceIds.macAddress;
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return PrivacyConsent.getInstance().isAgreed();
            }

            @Override
            public String getDevOaid() {
                return deviceIds.oaid;
            }

            @Override
            public String getDevImei() {
                return deviceIds.imei;
            }

            @Override
            public String getAndroidId() {
                // Returns AppContext's device ID even though isCanUseAndroidId below returns
                // false; both answers are handed to the adapter.
                return AppContext.INSTANCE.getDeviceId();
            }

            @Override
            public boolean isCanUseLocation() {
                return false;
            }

            @Override
            public boolean isCanUsePermissionRecordAudio() {
                return false;
            }

            @Override
            public boolean isCanUsePhoneState() {
                return false;
            }

            @Override
            public boolean alist() {
                return false;
            }

            @Override
            public boolean isCanUseAndroidId() {
                return false;
            }

            @Override
            public MediationPrivacyConfig getMediationPrivacyConfig() {
                // A new MediationPrivacyConfig is built on each call, and both overrides only call
                // super, so the library defaults apply.
                return new MediationPrivacyConfig() {
                    @Override
                    public boolean isProgrammaticRecommend() {
                        return super.isProgrammaticRecommend();
                    }

                    @Override
                    public boolean isLimitPersonalAds() {
                        return super.isLimitPersonalAds();
                    }
                };
            }
        });

        // The outer flags for ICCID and MAC reading follow consent, and the nearby Wi-Fi list is
        // always refused. The inner controller then sets its own, separate answers.
        KSATInitManager.getInstance().setKSATCustomController(new KSATCustomController() {
            @Override
            public boolean getCanReadICCID() {
                return PrivacyConsent.getInstance().isAgreed();
            }

            @Override
            public boolean getCanReadNearbyWifiList() {
                return false;
            }

            @Override
            public boolean getCanReadMacAddress() {
                return PrivacyConsent.getInstance().isAgreed();
            }

            @Override
            public KsCustomController getKsCustomeController() {
                // A fresh inner controller is returned on each call. It refuses installed
                // packages, location, MAC, network state, OAID and phone state outright, allows
                // storage only under consent, and still returns identifier values.
                return new KsCustomController() {
                    @Override
                    public boolean canReadInstalledPackages() {
                        return false;
                    }

                    @Override
                    public boolean canReadLocation() {
                        return false;
                    }

                    @Override
                    public boolean canUseMacAddress() {
                        return false;
                    }

                    @Override
                    public boolean canUseNetworkState() {
                        return false;
                    }

                    @Override
                    public boolean canUseOaid() {
                        return false;
                    }

                    @Override
                    public boolean canUsePhoneState() {
                        return false;
                    }

                    @Override
                    public boolean canUseStoragePermission() {
                        return PrivacyConsent.getInstance().isAgreed();
                    }

                    @Override
                    public String getAndroidId() {
                        return AppContext.INSTANCE.getDeviceId();
                    }

                    @Override
                    public String getImei() {
                        return deviceIds.imei;
                    }

                    @Override
                    public String getMacAddress() {
                        return deviceIds.macAddress;
                    }

                    @Override
                    public String getOaid() {
                        return deviceIds.oaid;
                    }
                };
            }
        });

        // All four flags follow consent, so before agreement every one is false and after
        // agreement every one is true.
        GDTATInitManager.getInstance().setGDTATCustomController(new GDTATCustomController() {
            @Override
            public boolean isCanUseAndroidId() {
                return PrivacyConsent.getInstance().isAgreed();
            }

            @Override
            public boolean isCanUseMacAddress() {
                return PrivacyConsent.getInstance().isAgreed();
            }

            @Override
            public boolean getAgreePrivacyStrategy() {
                return PrivacyConsent.getInstance().isAgreed();
            }

            @Override
            public boolean isCanUseDeviceId() {
                return PrivacyConsent.getInstance().isAgreed();
            }
        });

        BDAdConfig.Builder bdAdConfigBuilder = new BDAdConfig.Builder();
        // Both extra parameters are passed as the string "false", not as booleans.
        bdAdConfigBuilder.putExtraParam("pk_change_rc", "false");
        bdAdConfigBuilder.putExtraParam("mi_market_rc", "false");
        BaiduATInitManager.getInstance().setBDAdConfigBuilder(bdAdConfigBuilder);
        // Every permission here follows consent, including location, app list and running apps.
        // Other controllers in this method fix location to false.
        BaiduATInitManager.getInstance().setBaiduATCustomController(new BaiduATCustomController() {
            @Override
            public boolean getPermissionDeviceInfo() {
                return PrivacyConsent.getInstance().isAgreed();
            }

            @Override
            public boolean getPermissionStorage() {
                return PrivacyConsent.getInstance().isAgreed();
            }

            @Override
            public boolean getPermissionAppList() {
                return PrivacyConsent.getInstance().isAgreed();
            }

            @Override
            public boolean getPermissionOAID() {
                return PrivacyConsent.getInstance().isAgreed();
            }

            @Override
            public boolean getPermissionRunningApp() {
                return PrivacyConsent.getInstance().isAgreed();
            }

            @Override
            public boolean getPermissionLocation() {
                return PrivacyConsent.getInstance().isAgreed();
            }

            @Override
            public boolean getPermissionReadDeviceID() {
                return PrivacyConsent.getInstance().isAgreed();
            }

            @Override
            public boolean getPermissionAppUpdate() {
                return PrivacyConsent.getInstance().isAgreed();

            }
        });

        // The flags mix consent checks with fixed refusals. Both location getters defer to the
        // superclass defaults.
        MsATInitManager.getInstance().setCustomController(new MSAdConfig.CustomController() {
            @Override
            public boolean isCanUseWifiState() {
                return false;
            }

            @Override
            public boolean isCanUseAndroidId() {
                return PrivacyConsent.getInstance().isAgreed();
            }

            @Override
            public String getAndroidId() {
                return AppContext.INSTANCE.getDeviceId();
            }

            @Override
            public String getDevImei() {
                return deviceIds.imei;
            }

            @Override
            public String getMacAddress() {
                return deviceIds.macAddress;
            }

            @Override
            public Location getLocation() {
                return super.getLocation();
            }

            @Override
            public String getOaid() {
                return deviceIds.oaid;
            }

            @Override
            public LocationProvider getTTLocation() {
                return super.getTTLocation();
            }

            @Override
            public boolean canUseStoragePermission() {
                return PrivacyConsent.getInstance().isAgreed();
            }

            @Override
            public boolean canUseNetworkState() {
                return false;
            }

            @Override
            public boolean canUseMacAddress() {
                return PrivacyConsent.getInstance().isAgreed();
            }

            @Override
            public boolean canReadInstalledPackages() {
                return false;
            }

            @Override
            public boolean isCanUsePermissionRecordAudio() {
                return false;
            }

            @Override
            public boolean isCsjUsePhoneState() {
                return false;
            }

            @Override
            public boolean isCanUsePhoneState() {
                return false;
            }

            @Override
            public boolean isCanUseImsi() {
                return false;
            }

            @Override
            public boolean isCanUseLocation() {
                return false;
            }
        });
        // Runs only after every controller and config above is registered, so they are in place
        // when the adapters initialise. The application context is passed rather than the caller's
        // context.
        ATSDK.init(context.getApplicationContext(), deviceIds.appId, deviceIds.appKey);

        // TianmuMediation.getDevOaid returns this stored value on demand, so it yields null if the
        // Tianmu SDK asks before this line runs.
        TianmuMediation.getInstance().setOaid(deviceIds.oaid);
        BeiZis.setOaidVersion("2.0.0");

        // Saves the ID only when none is stored yet. TextUtils.isEmpty treats null and "" alike,
        // so an existing non-empty ID is never overwritten here.
        if (TextUtils.isEmpty(PrivacyConsent.getInstance().getSavedDeviceId())) {
            PrivacyConsent.getInstance().saveDeviceId(deviceIds.deviceId);
        }

    }

}
