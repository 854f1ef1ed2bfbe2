// Stand-in for the Tencent IM SDK's connection listener (com.tencent.imsdk.v2.V2TIMSDKListener), part of
// the IM replacement (see V2TIMManager): initSDK tells it of connecting and connected.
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
