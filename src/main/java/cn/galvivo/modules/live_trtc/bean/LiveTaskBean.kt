/*
 * Task record without a toString override, so it prints in the default data-class form;
 * completed_count and total_count are strings.
 */
package cn.galvivo.modules.live_trtc.bean

data class LiveTaskBean(
    var completed: Boolean = false,
    var completed_count: String = "",
    var icon_url: String = "",
    var task_id: Int = 0,
    var text: String = "",
    var total_count: String = "",
    var task_info: String? = null,
    var reward_status: Int = 0
)
