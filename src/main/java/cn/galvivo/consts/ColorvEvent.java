package cn.galvivo.consts;

import org.json.JSONObject;

import cn.galvivo.util.LogUtil;

/**
 * Steps of the app's funnels as usage events: a funnel (page id) with its number of steps, the
 * step reached, and optional properties. Written to the log.
 */
public class ColorvEvent {

    /** Signing in with a phone number. */
    public enum EVENT_PHONE_LOGIN {
        phone_login_page, login_next, login_verify_code, click_login, login_state
    }

    /** Registering with a phone number. */
    public enum EVENT_PHONE_REGISTER {
        register_next, register_verify_code, click_register, register_state
    }

    /** Signing in with WeChat: authorised, went on, result. */
    public enum EVENT_WECHAT_LOGIN {
        wechat_auth_success, wechat_login_next, wechat_login_state
    }

    /** Signing in with QQ: authorised, went on, result. */
    public enum EVENT_QQ_LOGIN {
        qq_auth_success, qq_login_next, qq_login_state
    }

    /** Making an album: the photo list shown. */
    public enum EVENT_ALBUM_MAKE {
        photo_select_page
    }

    /** Making a work like one being watched ("制作同款"). */
    public enum EVENT_MAKE_AS {
        click_MAKE_AS
    }

    /** Buying VIP (the VIP order page), as reported under each of the funnels it counts for. */
    public enum EVENT_BUY_VIP_VISITOR_1 {
        option, order_page, commit_order, buy_success
    }

    public enum EVENT_BUY_VIP_VISITOR_2 {
        order_page, commit_order, buy_success
    }

    public enum EVENT_SER_BUY_VIP_1 {
        order_page, commit_order, buy_success
    }

    public enum EVENT_SER_BUY_VIP_2 {
        order_page, commit_order, buy_success
    }

    public enum EVENT_SER_BUY_VIP_3 {
        order_page, commit_order, buy_success
    }

    public enum EVENT_SER_BUY_VIP_4 {
        order_page, commit_order, buy_success
    }

    public enum EVENT_SER_BUY_VIP_5 {
        order_page, commit_order, buy_success
    }

    public enum EVENT_SER_BUY_VIP_6 {
        order_page, commit_order, buy_success
    }

    public enum EVENT_SER_BUY_VIP_7 {
        option, order_page, commit_order, buy_success
    }

    // The VIP tab's buy button and privileges (VipCenterFragment), the same funnel as EVENT_SER_BUY_VIP_7
    public enum EVENT_SER_BUY_VIP_MINE {
        option, order_page, commit_order, buy_success
    }

    public enum EVENT_SER_BUY_VIP_UPLOAD {
        option, order_page, commit_order, buy_success
    }

    public enum EVENT_SER_BUY_VIP_8 {
        option, order_page, commit_order, buy_success
    }

    /** The album preview's share-length limit leading to the VIP order (StudioPreviewActivity). */
    public enum EVENT_SER_BUY_VIP_10 {
        share_limit_out, order_page, commit_order, buy_success
    }

    /** The HD tip dialog's 开通会员 leading to the VIP order (VideoHDTipDialog). */
    public enum EVENT_SER_BUY_VIP_11 {
        open_up_vip, order_page, commit_order, buy_success
    }

    /** The user info pages' VIP badge (click_vip) and the VIP center's plans (option) leading to the VIP order. */
    public enum EVENT_SER_BUY_VIP {
        click_vip, option, order_page, commit_order, buy_success
    }

    // Binding a phone before withdrawing (WithdrawBonusActivity)
    public enum EVENT_BIND_PHONE {
        click_bind_phone
    }

    public static void onEvent(int pageId, int stepCount, int step) {
        onEvent(pageId, stepCount, step, null);
    }

    public static void onEvent(int pageId, int stepCount, int step, JSONObject properties) {
        LogUtil.d("ColorvEvent", pageId + " step " + (step + 1) + "/" + stepCount
                + (properties == null ? "" : " " + properties));
    }
}
