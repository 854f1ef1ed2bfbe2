/*
 * Groups one guardian list response: privilege entries, guardian and ranking-cutoff flags, anchor
 * and audience details, a help link and guardian_numbers held as a String.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveGuardianListV600(
    var guard_privalege_list: List<LiveGuardPrivalegeBean>? = null,/*守护者特权列表*/
    var has_guardian: Boolean? = null,
    var has_outOf: Boolean? = null,/*是否有排名截止文案*/
    var anchor: LiveGuardAnchor? = null, /*主播有关信息*/
    var audience: LiveGuardAudience? = null,/*用户有关信息*/
    var question_mark_url: String? = null,/*问号图标对应链接*/
    var guardian_numbers: String? = null

) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
