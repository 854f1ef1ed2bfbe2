package cn.galvivo.bean.eventbus;

/**
 * Posted when the real-name check's phone was bound (AuthenticationPhoneActivity): the withdraw
 * page then counts the phone as bound.
 */
public class AuthenticationPhoneSuccessEvent {
    public String msg;

    public AuthenticationPhoneSuccessEvent(String msg) {
        this.msg = msg;
    }
}
