package cn.galvivo.bean.eventbus;

/**
 * Posted once a VIP purchase is confirmed paid: the VIP center loads its data again.
 */
public class BuyVipSuccessEvent {
}
