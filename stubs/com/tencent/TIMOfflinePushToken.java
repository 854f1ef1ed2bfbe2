// Stand-in for Tencent IM v1's offline push token (com.tencent, not in the registries): the vendor
// token and the certificate id (bussid) the app hands to TIMManager.setOfflinePushToken.
package com.tencent;

public class TIMOfflinePushToken {
    private String token;
    private long bussid;

    public void setToken(String token) {
        this.token = token;
    }

    public void setBussid(long bussid) {
        this.bussid = bussid;
    }
}
