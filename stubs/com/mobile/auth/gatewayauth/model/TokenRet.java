// Stand-in for the carrier one-tap number-auth SDK (com.mobile.auth.gatewayauth), which cannot be
// had here: one SDK result, read from the JSON text the listener gets ({"code":..,"token":..}).
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRet {
    private String code;
    private String token;

    /** The result in ret; throws (as the SDK's parser does) when ret is not a JSON object. */
    public static TokenRet fromJson(String ret) throws JSONException {
        JSONObject json = new JSONObject(ret);
        TokenRet tokenRet = new TokenRet();
        tokenRet.code = json.optString("code", null);
        tokenRet.token = json.optString("token", null);
        return tokenRet;
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
