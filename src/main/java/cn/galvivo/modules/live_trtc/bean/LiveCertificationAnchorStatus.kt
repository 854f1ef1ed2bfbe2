/*
 * Holds the anchor certification status and its explanatory texts, nesting the anchor task; every
 * field is nullable.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveCertificationAnchorStatus(
        // 认证状态
        var authStatus: Int? = null,
        //认证页面的说明链接
        var introduce_url: String? = null,
        //拒绝状态拒绝的原因
        var refuse_reason: String? = null,
        var invalid_info: String? = null,
        var cardPhotoPath: String? = null,
        // 主播任务
        var task: LiveCertificationAnchorTask? = null
) {
    /**
     * Renders the object as JSON rather than the default data-class form.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
