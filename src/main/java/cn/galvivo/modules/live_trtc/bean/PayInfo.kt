/*
 * Groups payment response strings that default to empty, plus a NativePayInfo built by its
 * no-argument constructor, so no field starts null.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class PayInfo(
    var h5_pay_url: String = "", //H5返回URL
    var pay_day_rebate_info: String = "", //打赏当日返现信息文本
    var pay_info: String = "", //AppPay返回信息
    var pay_total_rebate_info: String = "", //打赏总数返现信息
    var native_pay_info: NativePayInfo = NativePayInfo()
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
