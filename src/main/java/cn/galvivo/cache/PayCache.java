package cn.galvivo.cache;

/**
 * The outcome of the last WeChat payment, left by WeChat's pay result screen for the page that
 * started the payment (VipOrderActivity reads and clears it in onResume): 1 paid, any other value
 * not paid, null no result.
 */
public class PayCache {
    public static Integer wxPayResult;
}
