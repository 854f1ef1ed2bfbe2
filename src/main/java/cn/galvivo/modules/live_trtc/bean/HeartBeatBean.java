/*
 * Holds a heartbeat reply: whether the live session is still on, a message, and any live-level
 * update.
 */
package cn.galvivo.modules.live_trtc.bean;

import json.JsonUtil;

public class HeartBeatBean {

    public boolean living;
    public String msg;

    public LiveLevelUpdateBean live_level_update;

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
