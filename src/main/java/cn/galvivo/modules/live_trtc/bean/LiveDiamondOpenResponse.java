/*
 * Reply carrying the code, a red packet status, packet and lucky-user texts, an integer gain and
 * the user it concerns.
 */
package cn.galvivo.modules.live_trtc.bean;

import cn.galvivo.modules.im.model.bean.SimpleUser;

import json.JsonUtil;

public class LiveDiamondOpenResponse {

    public String code;

    public int red_status;// 红包状态
    public String redpack_text;// 红包文案
    public String lucky_text;// 幸运用户文案
    public int gain;

    public SimpleUser user; //用户信息

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
