/*
 * Carries red bag creation amounts as plain ints with no range checks; toString renders them
 * through JsonUtil.
 */
package cn.galvivo.modules.live_trtc.bean;

import json.JsonUtil;

public class RedBagCreateRequest {
    public int total; //总金额
    public int num; //总份数
    public int delta; //变化幅度

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
