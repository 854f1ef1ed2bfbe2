package cn.galvivo.bean.eventbus;

/**
 * Tells the maker screens that VIP was bought, so VIP-only templates, effects and definitions become
 * available; "success" when the purchase succeeded.
 */
public class BuyVipSuccessEvent {
    private final String msg;

    public BuyVipSuccessEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
