package cn.galvivo.bean.eventbus;

/**
 * Posted when the user bought or renewed a noble rank: the noble pages load the user's noble
 * information again.
 */
public class BuyNobleSuccessEvent {
    public String msg;

    public BuyNobleSuccessEvent(String msg) {
        this.msg = msg;
    }
}
