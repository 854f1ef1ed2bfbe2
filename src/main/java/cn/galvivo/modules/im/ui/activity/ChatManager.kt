/*
 * Loads group chat history through the V2TIM message manager and reports every result through
 * lambda callbacks instead of return values. loadFrontAndBackMsg runs two history fetches on the
 * io scheduler and zips them around an anchor message. fetchHistory routes pages through
 * HistoryCallback, findMessageBySeq through FirstMessageCallback, and findMessages2 through
 * FindMessagesCallback.
 */
package cn.galvivo.modules.im.ui.activity

import cn.galvivo.modules.im.model.msessage.Message
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageListGetOption
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers

object ChatManager {
    /**
     * Asks for 2 messages with get type 1 from the anchor; HistoryCallback reverses type 1 pages
     * before they reach this emitter.
     */
    private fun emitFrontMessages(chatId: String, message: Message, emitter: ObservableEmitter<List<Message>>) {
        fetchHistory(chatId, 2, message, 1) {
            emitter.onNext(it)
        }
    }

    /**
     * Asks for up to 18 messages with get type 2, which HistoryCallback passes on in SDK order.
     */
    private fun emitBackMessages(chatId: String, message: Message, emitter: ObservableEmitter<List<Message>>) {
        fetchHistory(chatId, 18, message, 2) {
            emitter.onNext(it)
        }
    }

    fun findMessages2(
        msgList: MutableList<String>,
        successCallback: (m: V2TIMMessage) -> Unit,
        errorCallBack: (e: String) -> Unit
    ) {
        V2TIMManager.getMessageManager().findMessages(msgList, FindMessagesCallback(successCallback, errorCallBack))
    }

    fun loadFrontAndBackMsg(chatId: String, message: Message, listener: (messages: List<Message>) -> Unit) {
        val observerOne = Observable.create(ObservableOnSubscribe<List<Message>> {
            emitFrontMessages(chatId, message, it)
        }).subscribeOn(Schedulers.io())
        val observableTwo = Observable.create(ObservableOnSubscribe<List<Message>> {
            emitBackMessages(chatId, message, it)
        }).subscribeOn(Schedulers.io())
        // zip pairs the first list from each side, so the listener fires only after both fetches
        // answer; with t1 = [a, b] and t2 = [c] it receives [a, b, anchor, c].
        Observable.zip(observerOne, observableTwo, { t1, t2 ->
            ArrayList<Message>().let {
                it.addAll(t1)
                it.add(message)
                it.addAll(t2)
                it
            }

        }).subscribe(ListObserver(listener))
    }

    fun fetchHistory(
        chatId: String,
        count: Int,
        message: Message,
        getType: Int,
        callBack: (messages: List<Message>) -> Unit
    ) {
        V2TIMMessageListGetOption().apply {
            setCount(count)
            setGetType(getType)
            setLastMsg(message.message)
            setGroupID(chatId)
            V2TIMManager.getMessageManager().getHistoryMessageList(this,
                HistoryCallback(getType, callBack)
            )
        }
    }

    fun findMessageBySeq(
        chatId: String?,
        seq: Long,
        successCallback: (m: V2TIMMessage) -> Unit,
        errorCallBack: (e: String) -> Unit
    ) {
        // A null chat id returns silently, and neither callback is invoked.
        if (chatId == null) return
        V2TIMMessageListGetOption().apply {
            setCount(1)
            setGetType(1)
            // Anchors on a sequence number rather than a message object, and with a count of 1 at
            // most one message is requested.
            setLastMsgSeq(seq)
            setGroupID(chatId)
            V2TIMManager.getMessageManager().getHistoryMessageList(this, FirstMessageCallback(successCallback, errorCallBack))
        }
    }
}
