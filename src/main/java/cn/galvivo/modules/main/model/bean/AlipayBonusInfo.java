package cn.galvivo.modules.main.model.bean;

import org.json.JSONObject;

/**
 * The login task notice (GET /user/login_task_notice): after signing in, the login screens open
 * its route (a bonus page) when the server sends one.
 */
public class AlipayBonusInfo {
    public JSONObject route;
}
