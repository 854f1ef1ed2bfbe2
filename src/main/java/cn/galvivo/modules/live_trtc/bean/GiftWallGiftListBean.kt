/*
 * Pairs one gift tag with the gift items under it; the list starts empty, not null.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * 礼物墙数据：包含一个礼物列表
 */
class GiftWallGiftListBean (var gift_list: MutableList<GiftInfos.GiftItem> = mutableListOf(),
                            var gift_tag: String? = null) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
