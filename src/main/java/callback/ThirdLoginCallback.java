package callback;

/**
 * Result of signing in on the app's server with a third-party account (ThirdPartyLogin).
 */
public interface ThirdLoginCallback {
    void loginSuccess();

    void loginFail();

    /** isThirdPartyReg: the account was just registered and still needs a phone number. */
    void needBindPhone(boolean isThirdPartyReg);
}
