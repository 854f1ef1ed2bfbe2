/*
 * Holds nullable content, audio_path and duration values plus storage, which alone defaults to an
 * empty string instead of null.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveSendAudioV630(
    var content: String? = null,
    var audio_path: String? = null,
    var storage: String? = "",
    var duration: Int? = null
) {
    /**
     * JsonUtil output replaces the data-class default text.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
