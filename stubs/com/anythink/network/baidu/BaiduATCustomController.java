// Stand-in for AnyThink's (TopOn) Baidu adapter BaiduATCustomController, which can't be had here:
// the app's answers to what the Baidu network may read.
package com.anythink.network.baidu;

public abstract class BaiduATCustomController {
    public boolean getPermissionDeviceInfo() {
        return true;
    }

    public boolean getPermissionStorage() {
        return true;
    }

    public boolean getPermissionAppList() {
        return true;
    }

    public boolean getPermissionOAID() {
        return true;
    }

    public boolean getPermissionRunningApp() {
        return true;
    }

    public boolean getPermissionLocation() {
        return true;
    }

    public boolean getPermissionReadDeviceID() {
        return true;
    }

    public boolean getPermissionAppUpdate() {
        return true;
    }
}
