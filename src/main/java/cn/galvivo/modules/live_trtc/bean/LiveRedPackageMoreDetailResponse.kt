/*
 * Response wrapping a nullable, mutable list of LiveRedPackageMoreDetailResponseListBean entries.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveRedPackageMoreDetailResponse(
    var red_pack_list: MutableList<LiveRedPackageMoreDetailResponseListBean>? = null
){
    override fun toString(): String  = JsonUtil.fromObjectToString(this)
}
