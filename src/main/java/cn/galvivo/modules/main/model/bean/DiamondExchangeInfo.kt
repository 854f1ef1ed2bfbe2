/*
 * cai_coin_count, desc and goods are all nullable and default to null; toString delegates to
 * JsonUtil.
 */
package cn.galvivo.modules.main.model.bean

import json.JsonUtil

/**
 * 彩钻兑换信息
 * */
data class DiamondExchangeInfo(
    var cai_coin_count:String? = null,
    var desc:String? = null,
    var goods:List<DiamondGoods>? = null
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
