/*
 * Groups optional income data, a mutable user list and optional toast text.
 */
package cn.galvivo.modules.live_trtc.bean

data class LiveIncomeBean(
    var income_data: LiveIncomeData? = null,
    var user_list: MutableList<LiveIncomeUser> = mutableListOf(),
    var toast_text: String? = null
)
