/*
 * Three nullable bitrate tier strings, one per live role; toString yields JSON.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveParamBitRate(
    var live_role_host: String? = null,//主播的拉流码率档位
    var live_role_guest: String? = null,   //连麦、PK对方的拉流码率档位
    var live_role_interact: String? = null,   //观众本人的推流码率档位
) {
    /**
     * Replaces the generated data-class toString with JsonUtil output.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
