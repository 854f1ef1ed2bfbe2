// Stand-in for the AnyThink (TopOn) ad SDK's ATUserDeviceInfo, which can't be had here: the device
// identifiers the app hands to the SDK instead of letting it read them.
package com.anythink.core.api;

public class ATUserDeviceInfo {
    private String devOaid;
    private String devImei;

    public void setDevOaid(String oaid) {
        this.devOaid = oaid;
    }

    public void setDevImei(String imei) {
        this.devImei = imei;
    }

    public String getDevOaid() {
        return devOaid;
    }
}
