package cn.galvivo.modules.bind_account.event;

/**
 * Posted on the EventBus by VerifyPhoneNumActivity (opened by BindWXManager) when the phone has
 * been checked: whether the code was right, and the code, which the account merge sends again.
 */
public class BindWXVertifyEvent {
    public boolean vertifySuccess;
    public String vertifyCode;

    public BindWXVertifyEvent(boolean vertifySuccess, String vertifyCode) {
        this.vertifySuccess = vertifySuccess;
        this.vertifyCode = vertifyCode;
    }
}
