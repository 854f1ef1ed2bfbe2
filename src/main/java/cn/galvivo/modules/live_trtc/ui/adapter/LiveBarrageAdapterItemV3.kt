/*
 * Holds one barrage list entry: the chat entity, its prebuilt styled text, callbacks for opening a
 * user's info and tapping audio, and whether its voice message counts as played.
 */
package cn.galvivo.modules.live_trtc.ui.adapter

import android.text.SpannableStringBuilder
import cn.galvivo.modules.live_trtc.bean.ChatEntityV630
import json.JsonUtil

/**
 * 弹幕列表使用的数据结构
 */
data class LiveBarrageAdapterItemV3(
    var bean: ChatEntityV630? = null,
    var ssb: SpannableStringBuilder? = null,
    var funShowUserInfoDialog: ((uid: String) -> Unit)? = null,
    var funOnAudioClick: ((LiveBarrageAdapterItemV3, roomId: String) -> Unit)? = null,
    var voiceMsgPlayed: Boolean = true,
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
