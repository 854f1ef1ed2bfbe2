package cn.galvivo.bean.eventbus;

/** Posted when the user's diamond recharge was paid: pages showing the balance load it again. */
public class RechargeSuccessEvent {
    public String msg;

    public RechargeSuccessEvent(String msg) {
        this.msg = msg;
    }
}
