package cn.galvivo.bean.eventbus;

/**
 * Posted when the user's real name and ID number were taken by the server
 * (AuthenticationIDCardActivity): the pages that asked for them go on.
 */
public class AuthenticationIDCardSuccessEvent {
    public String msg;

    public AuthenticationIDCardSuccessEvent(String msg) {
        this.msg = msg;
    }
}
