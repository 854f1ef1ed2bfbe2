/*
 * Turns a raw V2TIM history page into app Message objects, skipping null, locally revoked and
 * unconvertible entries. Each kept message is linked to its successor through setHasTime, then the
 * list is reversed for get type 1. Errors and empty pages both yield an empty list, so the
 * callback runs once per response.
 */
package cn.galvivo.modules.im.ui.activity

import cn.galvivo.modules.im.model.msessage.CustomMessage
import cn.galvivo.modules.im.model.msessage.Message
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import app.im.chat.MessageFactory

class HistoryCallback (
    private val getType: Int,
    private val callBack: (m: List<Message>) -> Unit
) : V2TIMValueCallback<List<V2TIMMessage>> {
    override fun onError(code: Int, desc: String?) {
        callBack(emptyList())
    }

    override fun onSuccess(v2TIMMessages: List<V2TIMMessage>?) {

        if (!v2TIMMessages.isNullOrEmpty()) {
            val messages = ArrayList<Message>()
            for (i in v2TIMMessages.indices){
                val msg = v2TIMMessages[i]
                if (msg == null || msg.status == V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED) continue

                val message = MessageFactory.createMessage(msg)
                if (message != null){
                    // custom messages with user action 14 are left out of the history
                    val isOperate = (message as? CustomMessage)?.userAction == 14
                    if (!isOperate) {
                        messages.add(message)
                    }
                }

            }
            // Linking uses the order before any reversal: for [a, b, c], a gets b's SDK message, b
            // gets c's, and c gets null.
            for ((index, message) in messages.withIndex()) {
               if (index != messages.size - 1) {
                   message.setHasTime(messages[index + 1].message)
               } else {
                   message.setHasTime(null)
               }
            }
            // Only get type 1 is reversed; any other type is passed on as built.
            if (getType == 1) callBack(messages.reversed()) else callBack(
                messages
            )
        } else {
            callBack(emptyList())
        }

    }
}
