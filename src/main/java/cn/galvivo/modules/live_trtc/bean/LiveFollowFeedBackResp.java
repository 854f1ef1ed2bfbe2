/*
 * Reply holding a single integer follow_state; toString delegates to JsonUtil.
 */
package cn.galvivo.modules.live_trtc.bean;

import json.JsonUtil;

public class LiveFollowFeedBackResp {

    /**
     * 关注状态
     */
    public int follow_state;

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
