/*
 * One ranking entry: item, rank, unity_count, an Int on_duty flag and room_id, plus nested
 * user_info and badge_info beans, all nullable.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveV650FansRankDataBean(
    var item_id:Int? = null,
    var rank:Int? = null,
    var unity_count:Int? = null,
    var on_duty:Int? = null,//是否正在开播中
    var room_id:Int? = null,
    var user_info:LiveV650FansRankUserInfoBean? = null,
    var badge_info:LiveV650FansRankBadgeInfoBean? = null,
) {
    /**
     * Uses JsonUtil.fromObjectToString rather than the data-class default.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
