// Stand-in for the BeiZi ad SDK's privacy controller (com.beizi.fusion, not in the registries): what
// the app lets the SDK read; this stand-in reads nothing.
package com.beizi.fusion;

public abstract class BeiZiCustomController {
    public boolean isCanUseLocation() {
        return true;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }

    public boolean isCanUseWifiState() {
        return true;
    }

    public boolean isCanUseOaid() {
        return true;
    }

    public boolean isCanUseGaid() {
        return true;
    }
}
