package cn.galvivo.modules.bind_account.bean;

/**
 * Body of the WeChat bind request (POST /v3/user/bind): what the WeChat sign-in answered (code,
 * access_token, union_id), the platform ("weixin") and the place in the app that asked.
 */
public class BindWXRequest {
    public String code;
    public String place;
    public String union_id;
    public String platform;
    public String access_token;
}
