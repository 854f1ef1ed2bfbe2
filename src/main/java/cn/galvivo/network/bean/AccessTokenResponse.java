/*
 * Holds the token and profile fields of an access-token reply, plus a generic data slot that stays
 * null until filled; toString renders it as JSON through JsonUtils.toJson2.
 */
package cn.galvivo.network.bean;

import app.util2.JsonUtils;

public class AccessTokenResponse<T> {
    public String openid;
    public String access_token;
    public String unionid;
    public T data = null;

    public String gender;
    public String nickname;
    public String headimgurl;

    public String figureurl_qq_1;
    public String figureurl_qq_2;
    public int ret;
    public int sex;


    @Override
    public String toString() {
        return JsonUtils.toJson2(this);
    }
}
