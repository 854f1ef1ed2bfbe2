/*
 * Holds a room's heat as an int and its heat level as a string.
 */
package cn.galvivo.modules.live_trtc.bean;

import json.JsonUtil;

public class LiveHeatBean {
    /**
     * 直播间热度
     */
    public int heat;


    /**
     * 直播间等级
     */
    public String heat_level;

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
