/*
 * Carries a clicked gift item with its fragment and item positions, where fragmentPosition
 * defaults to -1; toString serializes it with JsonUtil.
 */
package cn.galvivo.modules.live_trtc.event

import cn.galvivo.modules.live_trtc.bean.GiftInfos
import json.JsonUtil

data class EventClickGiftItemBean(
        var fragmentPosition: Int = -1,
        var itemPosition: Int = 0,
        var giftItem: GiftInfos.GiftItem? = null
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
