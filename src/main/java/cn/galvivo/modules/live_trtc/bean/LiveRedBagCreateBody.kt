/*
 * Carries nullable code and ts strings and an optional LiveDialogBean, printed as JSON by its
 * toString override.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveRedBagCreateBody(
        var code: String? = null,
        var ts: String? = null,
        var dialog: LiveDialogBean? = null
) {
        override fun toString(): String {
                return JsonUtil.fromObjectToString(this)
        }
}
