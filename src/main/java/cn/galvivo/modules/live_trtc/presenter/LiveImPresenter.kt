/*
 * Connects a live room to a Tencent IM group whose ID is roomId: onCreate either invokes
 * funAfterJoinGroup directly for the host or joins the group, then registers a message listener,
 * and onDestroy removes that listener, quits the group and deletes its local conversation.
 * Outgoing commands are wrapped in a LiveCmdBean, serialized to JSON bytes and sent as a custom
 * group message. Incoming custom messages for roomId are parsed field by field and passed to
 * callback.funParseCustomCmdMsg through an Rx observer composed with
 * RxSchedulers.ioToMainTransformer. Join, quit and send each keep their own retry counter.
 */
package cn.galvivo.modules.live_trtc.presenter

import app.base.mvp.BaseViewModel

import cn.galvivo.modules.live_trtc.bean.LiveCmdBean
import cn.galvivo.modules.live_trtc.bean.LiveImBean
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMSendCallback

import json.JsonUtil

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.nio.charset.Charset

import org.json.JSONObject

/**
 * ## 直播IM逻辑
 */
class LiveImPresenter
/**
 * 初始化
 * isHost  是否为主播
 * isLiving 是否正在直播
 * roomId   直播间ID
 * callback 直播IM回调
 */
(

        /** 是否为主播 */
        var isHost: Boolean,

        /** 是否正在直播 */
        var isLiving: Boolean,

        /** 直播间ID */
        var roomId: String,

        /** 直播IM回调 */
        var callback: LiveTrtcImPresenterCallBack?) : BaseViewModel() {

    // Log tag, also read by ReadReceiptCallback through its presenter reference.
    private val tag = LiveImPresenter::class.java.simpleName

    /** 加入次数 */
    private var joinRetryCount = 0

    /** 退出次数 */
    private var quitRetryCount = 0

    /** 发送次数 */
    private var sendRetryCount = 0

    /** 最大次数 */
    private val maxRetryCount = 3

    /**
     * 执行加入群组.
     */
    fun joinGroup2(groupId: String) {
        // The call is asynchronous, and a failed attempt retries by calling joinGroup2 again from
        // inside the error callback, so attempts run one after another rather than in parallel.
        V2TIMManager.getInstance().joinGroup(groupId, "request to join $groupId", object : V2TIMCallback {
            override fun onError(errorCode: Int, errInfo: String?) {
                LogUtil.debug(tag, "joinGroup,,isHost=$isHost,living=$isLiving,roomId=$roomId,TIMGroupManager,applyJoinGroup,onError,errorCode = $errorCode,errInfo = $errInfo")
                // This error code ends the attempt without retrying and without invoking
                // funAfterJoinGroup.
                if (errorCode == 10013) {    //10013表示：您已经是群成员，无需再加群。
                    return
                }
                // The counter is raised before each retry and checked before the next one.
                // Starting from 0, failures move it to 1, 2, 3 and 4, and the fifth failure sees 4
                // > 3 and stops, so one join makes at most five attempts.
                if (joinRetryCount > maxRetryCount) {
                    // Resetting to zero gives the next joinGroup2 call from outside a full retry
                    // budget.
                    joinRetryCount = 0
                    return
                }
                ++joinRetryCount
                joinGroup2(groupId)
            }

            override fun onSuccess() {
                // Only this path, or the host branch of startIMGroup, triggers funAfterJoinGroup.
                LogUtil.debug(tag, "joinGroup,,isHost=$isHost,living=$isLiving,roomId=$roomId,TIMGroupManager,applyJoinGroup,onSuccess,groupId=$groupId")
                //申请加群请求已经成功发送
                callback?.funAfterJoinGroup?.invoke()
            }
        })

    }

    /**
     * 退出群组.
     */
    private fun quitGroup2(groupId: String) {
        // Retries follow the same counting as joinGroup2, with no error code exempt, and success
        // only logs.
        V2TIMManager.getInstance().quitGroup(groupId, object : V2TIMCallback {
            override fun onError(errorCode: Int, errorMsg: String?) {
                LogUtil.debug(tag, "exit_fail==$errorMsg===$errorCode")
                if (quitRetryCount > maxRetryCount) {
                    quitRetryCount = 0
                    return
                }
                ++quitRetryCount
                quitGroup2(groupId)
            }

            override fun onSuccess() {
                LogUtil.debug(tag, "exit_success")
            }
        })

    }

    /**
     * 发送自定义消息
     * @param cmd  指令类型
     * @param param  可选非必传
     * @param receiveId 可选非必传
     */
    fun sendCustomCmd(cmd: Int, param: String?, receiveId: String?) {
        // Commands from this public entry point always go to the group named by roomId.
        LogUtil.debug(tag, "sendCustomCmd,isHost=$isHost,living=$isLiving,roomId=$roomId,cmd=$cmd,param=$param,receiveId=$receiveId")
        sendIMGroupCustomCmd(roomId, cmd, param, receiveId)
    }

    /**
     * 发送群组消息
     * @param groupId 组ID
     * @param cmd  指令类型
     * @param param  可选非必传
     * @param receiveId 可选非必传
     */
    private fun sendIMGroupCustomCmd(groupId: String, cmd: Int, param: String?, receiveId: String?) {
        LogUtil.debug(tag, "sendIMGroupCustomCmd,isHost=$isHost,living=$isLiving,roomId=$groupId,cmd=$cmd,param=$param,receiveId=$receiveId")
        // userAction is always set, while actionParam and receiveId are set only when non-null, so
        // otherwise they keep the bean's own defaults.
        val bean = LiveCmdBean()
        bean.userAction = cmd
        if (param != null) {
            bean.actionParam = param
        }
        if (receiveId != null) {
            bean.receiveId = receiveId
        }
        val data = JsonUtil.toJson(bean)
        // Kotlin's toByteArray() encodes as UTF-8, which matches the UTF-8 decoding in
        // ImMessageListener.
        val timMessage = V2TIMManager.getMessageManager().createCustomMessage(data.toByteArray())
        sendOnlineMessage(groupId, timMessage)

    }

    /**
     * 发送消息
     * @param grpId 组ID
     * @param msg  消息对象
     */
    fun sendOnlineMessage(grpId: String, msg: V2TIMMessage) {
        // A null receiver with grpId set targets the group, and the true argument restricts
        // delivery to members who are currently online.
        V2TIMManager.getMessageManager().sendMessage(msg, null, grpId, 0, true, null, object : V2TIMSendCallback<V2TIMMessage> {
            override fun onProgress(progress: Int) {
            }

            override fun onSuccess(v2TIMMessage: V2TIMMessage?) {
                LogUtil.debug(tag, "TIMGroupManager,conversation,sendOnlineMessage,onSuccess,message=$v2TIMMessage")
                // Only the send counter is reset on success, so each successful send starts the
                // next one with a full retry budget.
                sendRetryCount = 0
            }

            override fun onError(errCode: Int, errMsg: String?) {
                LogUtil.debug(tag, "TIMGroupManager,conversation,sendOnlineMessage,onError,errCode=$errCode,errMsg=$errMsg")
                // The same message object is resent, and the counter is shared by every send made
                // through this presenter.
                if (sendRetryCount > maxRetryCount) {
                    sendRetryCount = 0
                    return
                }
                ++sendRetryCount
                sendOnlineMessage(grpId, msg)
            }
        })
    }

    /** 开启IM群组 */
    private fun startIMGroup() {
        LogUtil.debug(tag, "startIMGroup,isHost=$isHost,living=$isLiving,roomId=$roomId")
        // The host does not join through this path and is notified immediately.
        if (isHost) {
            callback?.funAfterJoinGroup?.invoke()
            return
        }
        val bean = LiveUserInfoCache.liveParam
        // A viewer joins unless LiveUserInfoCache.liveParam is present and marked
        // isFromLiveFloatWindow; a null liveParam still joins.
        if (bean == null || !bean.isFromLiveFloatWindow) {
            joinGroup2(roomId)
        }
    }

    override fun onCreate() {
        super.onCreate()
        LogUtil.debug(tag, "onCreate,isHost=$isHost,living=$isLiving,roomId=$roomId")
        startIMGroup()
        // The listener is kept in a field so onDestroy can remove the same instance it registered.
        imListener = ImMessageListener()
        V2TIMManager.getMessageManager().addAdvancedMsgListener(imListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.debug(tag, "onDestroy,isHost=$isHost,living=$isLiving,roomId=$roomId")
        // The listener is removed first so that no incoming message reaches the callback while the
        // group is being left. Quitting and deleting the conversation run for host and viewer
        // alike.
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(imListener)
        endIMGroup()
    }

    private fun deleteGroupConversation(groupId: String) {
        // For example, a roomId of "123" gives the conversation ID "group_123".
        val groupConversationId = String.format("group_%s", groupId)
        V2TIMManager.getConversationManager().deleteConversation(groupConversationId, object : V2TIMCallback {
            override fun onSuccess() {
                LogUtil.debug(tag, "delete_success")
            }

            // Failures are only logged and never retried.
            override fun onError(code: Int, msg: String?) {
                LogUtil.error(tag, "code==$code==msg==$msg")
            }
        })
    }

    /** 关闭IM群组 */
    private fun endIMGroup() {
        LogUtil.debug(tag, "endIMGroup,isHost=$isHost,living=$isLiving,roomId=$roomId")
        quitGroup2(roomId)
        deleteGroupConversation(roomId)
    }

    // Null until onCreate assigns it.
    private var imListener: ImMessageListener? = null

    // An inner class, so it reads roomId, tag and callback from the owning presenter.
    private inner class ImMessageListener : V2TIMAdvancedMsgListener() {
        override fun onRecvNewMessage(message: V2TIMMessage?) {
            super.onRecvNewMessage(message)
            message?.let {
                // Every group message is marked as read, even one from another group, because this
                // runs before the roomId and custom-type filter.
                it.groupID?.let {
                    V2TIMManager.getMessageManager().markGroupMessageAsRead(it, ReadReceiptCallback(this@LiveImPresenter))
                }
            }

            try {
                // Only custom-element messages from this room's group go past this point.
                if (message?.groupID == null || (roomId != message.groupID) || message.elemType != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                    return
                }
                val customText = String(message.customElem.data, Charset.forName("UTF-8"))
                LogUtil.debug(tag, "msgListener,onNewMessages,customText=$customText")

                var userAction = 0
                var actionParam: String? = null
                var receiveId: String? = null
                var showUsers: List<String>? = null
                // Malformed JSON throws here and is caught by the outer handler, which drops the
                // message.
                val jsonObject = JSONObject(customText)
                try {
                    // If userAction is missing or not an int, the error is logged and it stays 0.
                    userAction = jsonObject.getInt("userAction")
                } catch (e: Exception) {
                    LogUtil.printException(e)
                }

                try {
                    if (jsonObject.has("actionParam")) {
                        actionParam = jsonObject.getString("actionParam")
                    }
                } catch (e: Exception) {
                    LogUtil.printException(e)
                }

                try {
                    if (jsonObject.has("receiveId")) {
                        receiveId = jsonObject.getString("receiveId")
                    }
                } catch (e: Exception) {
                    LogUtil.printException(e)
                }

                // The text is parsed a second time to read show_users. A null result fails the
                // cast and is caught below, which also drops the message.
                val imBean = (JsonUtil.jsonStringToObj(customText, LiveImBean::class.java) as LiveImBean)
                showUsers = imBean.show_users
                val sendId = message.sender

                // The emitted 0 only carries the hop through the transformer, because the observer
                // reads its own stored fields.
                Observable.just(0)
                        .compose(RxSchedulers.ioToMainTransformer())
                        .subscribe(ShowUsersObserver(this@LiveImPresenter, sendId, userAction, actionParam, receiveId, showUsers))

            } catch (e: Exception) {
                LogUtil.printException(e)
            }

        }
    }

    // A nested rather than inner class, so it reaches the presenter only through the reference
    // stored by its constructor.
    private class ShowUsersObserver :
            Observer<Any> {

        private var presenter: LiveImPresenter? = null

        private var sender: String? = null

        private var userAction: Int = 0

        private var actionParam: String? = null

        private var receiveId: String? = null

        private var showUsers: List<String>? = null

        fun notifyResult(userAction: Int) {
            // The argument is not read: the stored userAction and the other captured fields are
            // passed on, together with the sender.
            presenter?.callback?.funParseCustomCmdMsg?.invoke(sender!!, this.userAction, actionParam, receiveId, showUsers)
        }

        constructor(presenter: LiveImPresenter?, sender: String?, userAction: Int, actionParam: String?, receiveId: String?, showUsers: List<String>?) {
            this.presenter = presenter
            this.sender = sender
            this.userAction = userAction
            this.actionParam = actionParam
            this.receiveId = receiveId
            this.showUsers = showUsers
        }

        override fun onComplete() {}

        override fun onError(e: Throwable) {}

        override fun onNext(t: Any) {
            notifyResult(t as Int)
        }

        override fun onSubscribe(d: Disposable) {
            // The subscription is handed to presenter.addSubscribe, and nothing happens if the
            // presenter reference is null.
            presenter?.addSubscribe(d)
        }
    }

    // Each call only logs, using the presenter's tag.
    private class ReadReceiptCallback(val presenter: LiveImPresenter) : V2TIMCallback {
        override fun onError(code: Int, msg: String?) {
            LogUtil.error(presenter.tag, "code==$code===msg==$msg")
        }

        override fun onSuccess() {
            LogUtil.debug(presenter.tag, "=success=")
        }
    }


}
