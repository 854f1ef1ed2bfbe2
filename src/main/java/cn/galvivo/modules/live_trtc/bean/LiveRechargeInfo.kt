/*
 * Read-only recharge data: an Int kind defaulting to 0 plus nullable bubble text and task and
 * banner strings.
 */
package cn.galvivo.modules.live_trtc.bean

data class LiveRechargeInfo(
        //标示
        val kind: Int = 0,
        val bubble_text: String? = null,
        val task_icon: String? = null,
        val task_icon_url: String? = null,
        val banner_url: String? = null,
        val banner_icon_url: String? = null
)
