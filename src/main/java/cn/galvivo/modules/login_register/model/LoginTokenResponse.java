package cn.galvivo.modules.login_register.model;

/**
 * The server's answer to POST /user/mobile/verify (a one-tap access code in LoginTokenInfo): the
 * phone number the carrier vouched for and the token to sign it in with.
 */
public class LoginTokenResponse {
    public String mobile;
    public String token;
}
