/*
 * One ranking entry whose fields are all nullable and default to null, including the nested
 * LiveUserInfo; toString returns JsonUtil output.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LivePkContributionModel(
    var rich_icon: String?=null,
    var rank: Int?=null,
    var value: String?=null,
    var user: LiveUserInfo?=null,
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
