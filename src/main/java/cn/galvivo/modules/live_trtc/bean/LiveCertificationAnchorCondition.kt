/*
 * Describes one anchor certification requirement with its title, description, current value,
 * percentage, unit and finish flag, all nullable, printed as JSON.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * Per the finish comment, 1 means the requirement is met and any other value means it is not.
 */
data class LiveCertificationAnchorCondition(var title: String? = null,//   标题
                                            var desc: String? = null,//   描述
                                            var current: String? = null,//当前值
                                            var percent: Float? = null,//  百分比
                                            var unit: String? = null,//     单位
                                            var finish: Int? = null,//   1?ok:no
) {
    override fun toString(): String = JsonUtil.fromObjectToString(this)
}
