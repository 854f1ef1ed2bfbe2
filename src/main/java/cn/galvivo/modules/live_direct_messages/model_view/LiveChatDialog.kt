/*
 * Shows a bottom-anchored dialog for one-to-one chat with a single peer, built on the V2TIM
 * message manager. show() stores the peer data and callbacks, registers a MessageListener, and
 * inflates the layout; initDialogViews and setDialogViews then wire up the views and start the
 * first history load. A history load, triggered on open, on each incoming message and after each
 * successful send, rebuilds the shared messages list through chatEventListener. A successful send
 * also appends the sent message. dismissDialog removes the listener, and onDestroy also removes
 * the activity lifecycle callback.
 */
package cn.galvivo.modules.live_direct_messages.model_view

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import app.chat.ChatMessageCallback
import app.chat2.MessageAdapter
import imaccount.ImAccountHelper
import app.im.chat.ChatNoticeChecker
import app.im.chat.MessageFactory
import app.base.mvp.BaseViewModel

import cn.galvivo.R
import cn.galvivo.modules.im.model.bean.FaceMessage
import cn.galvivo.modules.im.model.msessage.CustomMessage
import cn.galvivo.modules.im.model.msessage.Message
import cn.galvivo.modules.im.model.msessage.TextMessage
import cn.galvivo.modules.im.ui.views.ChatInput
import cn.galvivo.modules.live_trtc.ui.activity.LiveTrtcActivity
import cn.galvivo.modules.live_trtc.util.ScreenUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.AppContextProvider
import cn.galvivo.utilcode.util.KeyboardUtils

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMSendCallback
import com.tencent.imsdk.v2.V2TIMValueCallback

import java.util.ArrayList

/**
 * 直播聊天弹窗
 */
class LiveChatDialog(activity: Activity?, private var isHostSide: Boolean) : BaseViewModel() {

    /**
     * Given at construction and never reassigned; it is the context for the dialog, the inflater,
     * the adapter and string lookups.
     */
    var activity: Activity? = activity
        private set

    val tag: String = LiveChatDialog::class.java.simpleName

    private var dialog: Dialog? = null
    private var dialogView: View? = null
    private var backButton: ImageView? = null
    private var closeButton: ImageView? = null
    private var titleView: TextView? = null
    private var messageList: ListView? = null
    private var chatInput: ChatInput? = null
    private var emptyView: View? = null
    private var emptyViewAlt: View? = null
    private var messageAdapter: MessageAdapter? = null
    /**
     * This same list instance is handed to the MessageAdapter; the callbacks clear it or append to
     * it and then pass it back through setMessages.
     */
    private var messages = mutableListOf<Message>()
    private var messageListener: MessageListener? = null

    /**
     * Empty until show() runs; before every SDK call it is converted with
     * ImAccountHelper.getImUserId.
     */
    private var chatUserId = ""
    private var chatUserName = ""
    private var chatUserIcon = ""

    // 回调
    private var onMessageSent: ((V2TIMMessage) -> Unit)? = null
    /**
     * Invoked only by the close button, not by the back button or by cancelling the dialog.
     */
    private var onClose: (() -> Unit)? = null

    override fun initView() {
        LogUtil.debug(tag, "initView")
    }

    override fun onCreateWithBundle(savedInstanceState: Bundle?) {
        super.onCreateWithBundle(savedInstanceState)
        LogUtil.debug(tag, "onCreate")
        // Registration is skipped for a destroyed activity, while onDestroy removes callbacks
        // either way.
        if (isActivityDestroyed(activity)) return
        ActivityUtils.addActivityLifecycleCallbacks(activity, lifecycleCallback)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityUtils.removeActivityLifecycleCallbacks(activity)
        dismissDialog()
    }

    /**
     * On an event from a LiveTrtcActivity, this hides the keyboard and resets the input's bottom
     * margin to 0; setBottomMargin does nothing before the views are found.
     */
    private val lifecycleCallback: AppContextProvider.ActivityCallback = object : AppContextProvider.ActivityCallback() {
        override fun onActivityEvent(activity: Activity) {
            super.onActivityEvent(activity)
            if (activity is LiveTrtcActivity) {
                KeyboardUtils.hideSoftInput(activity)
                setBottomMargin(0)
            }
        }
    }

    /**
     * 展示私信弹窗
     *
     * @param chatUserId 对方用户ID
     * @param chatUserName 对方用户名
     * @param chatUserIcon 对方头像
     * @param onSent 发送消息时回调
     * @param onCloseCallback 点击关闭按钮时回调
     */
    fun show(
        chatUserId: String,
        chatUserName: String,
        chatUserIcon: String,
        onSent: ((V2TIMMessage) -> Unit)?,
        onCloseCallback: (() -> Unit)?
    ) {
        // Either guard returns before the peer fields change, so calling show for another peer
        // while the dialog is open leaves the current chat in place.
        if (isActivityDestroyed(activity)) return
        if (isDialogShowing(dialog)) return

        this.chatUserId = chatUserId
        this.chatUserName = chatUserName
        this.chatUserIcon = chatUserIcon
        this.onClose = onCloseCallback
        this.onMessageSent = onSent

        // The listener is registered before the dialog is built and is removed only in
        // dismissDialog.
        messageListener = MessageListener()
        V2TIMManager.getMessageManager().addAdvancedMsgListener(messageListener)

        dialog = Dialog(activity!!)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_live_chat, null)
        dialog?.setContentView(view)
        dialogView = view

        // initDialogViews must run first because setDialogViews reads the view fields it fills in.
        initDialogViews()
        setDialogViews()
        dialog?.setCanceledOnTouchOutside(true)
        // Back-key and outside-touch cancels both go through dismissDialog, which also removes the
        // listener, but onClose is not invoked.
        dialog?.setOnCancelListener {
            dismissDialog()
        }
        dialog?.setCancelable(true)

        val dialogWindow = dialog?.window
        dialogWindow?.setGravity(Gravity.BOTTOM)

        val lp = dialogWindow?.attributes
        // With bottom gravity and full screen width, the dialog spans the screen's bottom edge.
        lp?.width = ScreenUtil.getScreenWidth(activity)

        dialogWindow?.attributes = lp
        dialogWindow?.setBackgroundDrawableResource(R.color.transparent)
        dialog?.show()

        // sendMessage reads ChatNoticeChecker.showMessage to decide whether sending is blocked.
        ChatNoticeChecker.checkChatNotice(chatUserId, "", null)
    }

    /** 关闭弹窗并移除监听器 */
    fun dismissDialog() {
        LogUtil.debug(tag, "dismissDialog")
        if (isDialogShowing(dialog)) {
            dialog?.dismiss()
            dialog = null
        }
        // Runs whether or not the dialog was showing, so the listener is removed even if the
        // dialog has already gone.
        messageListener?.let {
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(it)
            messageListener = null
        }
    }

    /**
     * If the activity is destroyed, the fields stay null and the later safe calls on them do
     * nothing.
     */
    fun initDialogViews() {
        LogUtil.debug(tag, "initDialogViews")
        if (isActivityDestroyed(activity)) return
        backButton = dialogView?.findViewById(R.id.dialog_live_chat_back)
        closeButton = dialogView?.findViewById(R.id.iv_close)
        messageList = dialogView?.findViewById(R.id.listview_chat_operate)
        titleView = dialogView?.findViewById(R.id.tv_title)
        chatInput = dialogView?.findViewById(R.id.live_chat_input)
        chatInput?.setFace(true)
        emptyView = dialogView?.findViewById(R.id.rl_empty)
        emptyViewAlt = dialogView?.findViewById(R.id.rl_empty2)
    }

    fun setDialogViews() {
        LogUtil.debug(tag, "setDialogViews")
        backButton?.setOnClickListener {
            dismissDialog()
        }
        backButton?.setOnClickListener {
            dismissDialog()
        }
        // The caller's close callback runs before the dialog is dismissed.
        closeButton?.setOnClickListener {
            onClose?.invoke()
            dismissDialog()
        }
        titleView?.text = chatUserName
        chatInput?.setOpenAnd(false)
        chatInput?.setOpenVoice(false)
        chatInput?.setChatView(chatEventListener)
        messageAdapter = MessageAdapter(activity, R.layout.item_adapter_message, messages, chatUserIcon, chatUserId)
        messageList?.adapter = messageAdapter
        // A touch-down on the list resets the input mode to NONE; returning false lets the list
        // still handle scrolling.
        messageList?.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> chatInput?.setInputMode(cn.galvivo.im.view.ChatInput.InputMode.NONE)
            }
            false
        }
        // The load completes asynchronously, so the check below sees the list as it is now;
        // onMessagesLoaded calls refreshEmptyState once results arrive.
        loadHistory(null)
        if (messageAdapter?.count == 0) {
            messageList?.visibility = View.GONE
            // The host side shows emptyView, the other side shows emptyViewAlt.
            if (isHostSide) {
                emptyView?.visibility = View.VISIBLE
                emptyViewAlt?.visibility = View.GONE
            } else {
                emptyView?.visibility = View.GONE
                emptyViewAlt?.visibility = View.VISIBLE
            }
        } else {
            messageList?.visibility = View.VISIBLE
            emptyView?.visibility = View.GONE
            emptyViewAlt?.visibility = View.GONE
        }
    }

    /**
     * Only LinearLayout parameters are handled; with any other layout type the margin stays
     * unchanged. The value is passed to setMargins as pixels.
     */
    fun setBottomMargin(margin: Int) {
        if (chatInput == null) return
        val params = chatInput?.layoutParams as? LinearLayout.LayoutParams
        params?.setMargins(0, 0, 0, margin)
        if (params != null) {
            chatInput?.setLayoutParams(params)
            chatInput?.requestLayout()
        }
    }

    private fun scrollToBottom() {
        try {
            // Selecting index messages.size, one past the last item, moves the list to its end;
            // any exception is logged and ignored.
            messageList?.setSelection(messages.size)
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
    }

    /** 标记消息已读 */
    private fun markAsRead() {
        val userID = ImAccountHelper.getImUserId(chatUserId)
        // The outcome of the read marking is ignored in both callbacks.
        V2TIMManager.getMessageManager().markC2CMessageAsRead(userID, object : V2TIMCallback {
            override fun onError(p0: Int, p1: String?) {}
            override fun onSuccess() {}
        })
    }

    /** 加载聊天历史 */
    fun loadHistory(message: V2TIMMessage?) {
        val userID = ImAccountHelper.getImUserId(chatUserId)
        // Every call here passes null as the anchor message, so each load requests the latest 100
        // messages.
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(userID, 100, message, object : V2TIMValueCallback<List<V2TIMMessage>> {
            override fun onSuccess(v2TIMMessages: List<V2TIMMessage>?) {
                val messages: MutableList<V2TIMMessage> = ArrayList()
                // An empty or null result returns early without marking anything read, and the
                // list shown before stays unchanged.
                if (v2TIMMessages.isNullOrEmpty()) return
                messages.addAll(v2TIMMessages)
                markAsRead()
                chatEventListener.onMessagesLoaded(messages)
            }

            override fun onError(code: Int, desc: String?) {
                LogUtil.error(tag, "message==$desc===$code")
            }
        })
    }

    /** 发送消息到服务器 */
    fun sendMessageToServer(b: V2TIMMessage) {
        val userID = ImAccountHelper.getImUserId(chatUserId)
        // The message is sent one-to-one to the converted peer id, with no group id and priority
        // 0.
        V2TIMManager.getMessageManager().sendMessage(b, userID, null, 0, false, null, object : V2TIMSendCallback<V2TIMMessage> {
            override fun onSuccess(message: V2TIMMessage?) {
                // On success, history is reloaded and the sent message is also appended through
                // onMessageRevoked.
                loadHistory(null)
                chatEventListener.onMessageRevoked(message)
            }
            override fun onError(code: Int, desc: String) {
                // The original message is passed on so that onSendFailed can match it by msgID.
                chatEventListener.onSendFailed(code, desc, b)
            }
            override fun onProgress(i: Int) {}
        })
    }

    private fun sendMessage(message: V2TIMMessage?) {
        LogUtil.debug(tag, "sendMessage ,message=$message")
        // A non-empty notice is shown as a toast and stops the send, and this check runs before
        // the null check.
        if (ValidationUtils.isStringNotEmpty(ChatNoticeChecker.showMessage)) {
            ToastUtils2.showShortToast(ChatNoticeChecker.showMessage)
            return
        }
        if (message == null) return
        sendMessageToServer(message)
        // Scrolling and the caller's callback happen as soon as the send starts, not after the
        // server confirms it.
        scrollToBottom()
        onMessageSent?.invoke(message)
    }

    private fun refreshEmptyState() {
        if (messageAdapter?.count == 0) {
            messageList?.visibility = View.GONE
            if (isHostSide) {
                emptyView?.visibility = View.VISIBLE
                emptyViewAlt?.visibility = View.GONE
            } else {
                emptyView?.visibility = View.GONE
                emptyViewAlt?.visibility = View.VISIBLE
            }
        } else {
            messageList?.visibility = View.VISIBLE
            emptyView?.visibility = View.GONE
            emptyViewAlt?.visibility = View.GONE
        }
    }

    private val chatEventListener = object : ChatMessageCallback {
        // The loop walks msgs from the last index to the first, so the list ends up in reverse of
        // the received order. Each added entry calls setHasTime with msgs[i+1], the message added
        // just before it, and the first entry gets null. For size 3: i=2 gets null, i=1 gets
        // msgs[2] and i=0 gets msgs[1].
        override fun onMessagesLoaded(msgs: List<V2TIMMessage>) {
            // An empty batch keeps the current list untouched.
            if (ValidationUtils.isCollectionEmpty(msgs)) return
            messages.clear()
            var i = msgs.size - 1
            while (i >= 0) {
                val message1 = MessageFactory.createMessage(msgs[i])
                // Messages that MessageFactory cannot convert are skipped, but the next entry
                // still compares against msgs[i+1].
                if (message1 != null) {
                    if (i != msgs.size - 1) {
                        message1.setHasTime(msgs[i + 1])
                    } else {
                        message1.setHasTime(null)
                    }
                    messages.add(message1)
                    messageAdapter?.setMessages(messages)
                }
                i--
            }
            scrollToBottom()
            refreshEmptyState()
        }

        override fun onMessageAdded(msg: V2TIMMessage) {}

        // With null, only the adapter is refreshed; otherwise the message is appended, and its
        // time check runs against the current last entry, or against null when the list is empty.
        override fun onMessageRevoked(msg: V2TIMMessage?) {
            if (msg == null) {
                messageAdapter?.notifyDataSetChanged()
            } else {
                val addMessage = MessageFactory.createMessage(msg)
                if (addMessage != null) {
                    if (messages.size == 0) {
                        addMessage.setHasTime(null)
                    } else {
                        addMessage.setHasTime(messages[messages.size - 1].message)
                    }
                    messages.add(addMessage)
                    messageAdapter?.setMessages(messages)
                }
            }
            scrollToBottom()
            refreshEmptyState()
        }

        override fun onMessageSent(msg: V2TIMMessage?) {}
        override fun onMessagesReceived(msgs: MutableList<V2TIMMessage>) {}
        override fun onLoadFinished() {}
        override fun onNoMoreData() {}
        override fun onClear() {}

        override fun onReset() {
            // The typed text is wrapped in a TextMessage, and the input is cleared after
            // sendMessage returns.
            sendMessage(TextMessage(chatInput?.text).message)
            chatInput?.setText("")
        }

        // A selected face is wrapped in a CustomMessage and sent through the same path as text.
        override fun onFaceMessage(message: FaceMessage?) {
            if (message != null) {
                val customMessage = CustomMessage(message)
                sendMessage(customMessage.message)
            }
        }

        override fun onSetEnabled(enabled: Boolean) {}
        override fun onUnread() {}
        override fun onSelectMode(selectMode: Boolean) {}
        override fun onShowLoading() {}
        override fun onHideLoading() {
            scrollToBottom()
        }

        override fun onSendFailed(code: Int, desc: String?, v2TIMMessage: V2TIMMessage?) {
            LogUtil.error(tag, "TIM sendMessage Error code=$code message=$v2TIMMessage")
            // The failed message is found by msgID. Only for code 80001 does it get the
            // check_b_failed description; for any code, desc is shown as a toast, or an empty
            // string when it is null.
            val msgID = v2TIMMessage!!.msgID
            for (message in messages) {
                if (message?.message?.msgID == msgID && code == 80001) {
                    message?.setDesc(activity?.getString(R.string.check_b_failed))
                    messageAdapter?.notifyDataSetChanged()
                }
            }
            ToastUtils2.showShortToast(desc ?: "")
            scrollToBottom()
            refreshEmptyState()
        }

        override fun onComplete() {}
        override fun onError2(desc: String?) {}
        override fun onRefresh() {}
    }

    /**
     * Every new message received while this listener is registered reloads the peer's latest
     * history, whoever the sender is.
     */
    private inner class MessageListener : V2TIMAdvancedMsgListener() {
        override fun onRecvNewMessage(v2TIMMessage: V2TIMMessage) {
            loadHistory(null)
        }
    }
}
