// Stand-in for the Tencent IM SDK's connection listener (com.tencent.imsdk.v2.V2TIMSDKListener),
// which can't be had here: callbacks an app overrides; the stand-in SDK never calls them.
package com.tencent.imsdk.v2;

public abstract class V2TIMSDKListener {

    public void onConnecting() {
    }

    public void onConnectSuccess() {
    }

    public void onConnectFailed(int code, String error) {
    }

    public void onKickedOffline() {
    }

    public void onUserSigExpired() {
    }

    public void onSelfInfoUpdated(V2TIMUserFullInfo info) {
    }
}
