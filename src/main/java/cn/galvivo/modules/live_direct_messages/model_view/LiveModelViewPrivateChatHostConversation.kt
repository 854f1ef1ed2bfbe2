package cn.galvivo.modules.live_direct_messages.model_view

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import app.base.mvp.BaseViewModel
import app.media3.ChatLauncher
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.utilcode.util.ActivityUtils
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback

/**
 * The live room's private chats (私信): its entry (the container) shows when the room allows
 * talking; a viewer chats with the host, the host picks one of the users who wrote to them, and
 * a user picked in the room (a member list's row) is chatted with. A chat opens the app's chat
 * screen (ChatLauncher).
 */
class LiveModelViewPrivateChatHostConversation(
    private val activity: Activity?,
    private val container: ViewGroup?,
    private val showTalk: Boolean,
    private val isHost: Boolean,
    private val hostName: String,
    private val hostIcon: String,
    private val hostId: String
) : BaseViewModel() {
    private val tag = "LiveModelViewPrivateChatHostConversation"

    /** Shows the entry when the room allows talking (on start, the room holding it as its model). */
    override fun onStart() {
        container?.visibility = if (showTalk) View.VISIBLE else View.GONE
    }

    /** A viewer's chat with the host. */
    fun openHostChat() {
        startChat(hostId, hostName, hostIcon)
    }

    /** Opens the chat with the user. */
    fun startChat(userId: String?, userName: String?, userIcon: String?) {
        LogUtil.d(tag, "startChat,userId=$userId,userName=$userName")
        val context = activity ?: return
        if (userId.isNullOrEmpty() || !ActivityUtils.isActivityAlive(context)) return
        ChatLauncher(context).startC2CChat(userId, false)
    }

    /**
     * The host's private chats: the one-to-one conversations, newest first, each with its unread
     * count; a tap opens that chat. A viewer gets the chat with the host.
     */
    fun showDialog() {
        if (!isHost) {
            openHostChat()
            return
        }
        V2TIMManager.getConversationManager().getConversationList(0, 100, object : V2TIMValueCallback<V2TIMConversationResult> {
            override fun onSuccess(result: V2TIMConversationResult?) {
                val context = activity ?: return
                if (!ActivityUtils.isActivityAlive(context)) return
                val chats = result?.conversationList?.filter { it.type == V2TIMConversation.V2TIM_C2C } ?: emptyList()
                if (chats.isEmpty()) {
                    ToastUtils2.showShortToast("暂无私信")
                    return
                }
                val names = chats.map {
                    val name = it.showName ?: it.userID
                    if (it.unreadCount > 0) "$name (${it.unreadCount})" else name
                }.toTypedArray()
                AlertDialog.Builder(context)
                    .setTitle("私信")
                    .setItems(names) { _, which ->
                        val chat = chats[which]
                        startChat(chat.userID, chat.showName, chat.faceUrl)
                    }
                    .show()
            }

            override fun onError(code: Int, desc: String?) {
                LogUtil.d(tag, "showDialog,getConversationList,code=$code,desc=$desc")
                ToastUtils2.showShortToast("私信加载失败，请稍后再试")
            }
        })
    }
}
