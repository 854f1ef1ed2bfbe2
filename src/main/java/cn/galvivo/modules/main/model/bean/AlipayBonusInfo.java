package cn.galvivo.modules.main.model.bean;

/**
 * The sign-in task notice (GET /user/login_task_notice, an Alipay cash-bonus task): after a new
 * sign-in the screens jump along its route, if the server gives one.
 */
public class AlipayBonusInfo implements java.io.Serializable {
    public java.util.Map<?, ?> route;
}
