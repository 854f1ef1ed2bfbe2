/*
 * Acts as the device and user information source for StatUtil and configures its reporting. The
 * identity getters read AppConfig and ServerHandler, the enabled flag reads the stored policy
 * consent, and the tracked event list comes from Settings. initialize copies the server stats
 * config into StatUtil, registers this object, and starts StatUtil's threads as its final step.
 */
package app.stat;

import analytics2.StatUtil;

import app.config.AppConfig;

import cn.galvivo.consts.Settings;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.util.MyPreference;

import java.util.ArrayList;

public class DataStatConfigProvider implements StatUtil.DeviceInfoProvider {

    public static DataStatConfigProvider instance;

    /**
     * Creates the shared instance on first use and checks again under the class lock, so two
     * threads racing on the first call do not both construct one.
     */
    public static DataStatConfigProvider getInstance() {
        if(instance == null) {
            synchronized (DataStatConfigProvider.class) {
                if(instance == null) {
                    instance = new DataStatConfigProvider();
                }
            }
        }
        return instance;
    }

    @Override
    public Integer getUserId() {
        return ServerHandler.getCurrentUserId();
    }

    @Override
    public String getDeviceId() {
        return AppConfig.deviceId;
    }

    @Override
    public boolean isEnabled() {
        // Reporting is switched on only once the user has agreed to the policy stored in
        // MyPreference.
        return MyPreference.INSTANCE.isAgreePolicy();
    }

    @Override
    public ArrayList<String> getTrackedEvents(){
        // Event whitelist supplied by Settings, so which events are tracked follows that config.
        return Settings.getInstance().getTraceWhiteEvents();
    }

    @Override
    public String getOaid() {
        return AppConfig.oaid;
    }

    @Override
    public String getSecondaryId() {
        return AppConfig.secondaryDeviceId;
    }


    public void initialize(String appVersion, String appChannel){

        StatUtil.setAppVersion(appVersion);
        StatUtil.setAppChannel(appChannel);
        // App key, session timeout and flush threshold are taken from the url, interval and count
        // fields of Settings' stats config, so Settings must be loaded before this call.
        StatUtil.setAppKey(Settings.getInstance().statsConfig.url);
        StatUtil.setSessionTimeout(Settings.getInstance().statsConfig.interval);
        StatUtil.setFlushThreshold(Settings.getInstance().statsConfig.count);
        // The provider is registered before startThreads so the threads can read user, device and
        // consent data through it.
        StatUtil.setDeviceInfoProvider(this);
        StatUtil.startThreads();
    }

}
