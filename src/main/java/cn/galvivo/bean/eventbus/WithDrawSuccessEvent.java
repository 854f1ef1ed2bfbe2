package cn.galvivo.bean.eventbus;

/**
 * Posted when a withdrawal was sent for review (WithdrawBonusActivity).
 */
public class WithDrawSuccessEvent {
    public String msg;

    public WithDrawSuccessEvent(String msg) {
        this.msg = msg;
    }
}
