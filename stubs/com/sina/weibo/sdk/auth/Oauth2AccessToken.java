// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which cannot be had here: the token of a granted
// Weibo authorization (never made by the stand-in, which grants none).
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private final String uid;
    private final String token;

    public Oauth2AccessToken(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
