/*
 * Chat message entity whose list holds typed segments; the audio helpers look for a segment of
 * kind KIND_AUDIO.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * 聊天消息实体
 */
data class ChatEntityV630 (
    var list: MutableList<ChatEntityV630ListBean>? = null,
    var tags: MutableList<String>? = null,
    var user_name_color: String? = null,
    var text: String? = null,
    var image_name: String? = null,
    var tag: Int = 0,
    var senderId: String? = null // IM消息中的发送者ID
) {

    /**
     * Returns the first audio segment, or null if list is null, empty or has none.
     */
    fun getAudioMsgBean(): ChatEntityV630ListBean? {
        return list?.takeIf { it.isNotEmpty() }
            ?.find { it.kind == ChatEntityV630ListBean.KIND_AUDIO }
    }

    /**
     * True exactly when getAudioMsgBean would return non-null.
     */
    fun isAudioMsg(): Boolean {
        return list?.takeIf { it.isNotEmpty() }
            ?.find { it.kind == ChatEntityV630ListBean.KIND_AUDIO } != null
    }

    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }

}
