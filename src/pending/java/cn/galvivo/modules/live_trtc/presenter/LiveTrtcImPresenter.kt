/*
 * Ties a live room to a Tencent IM group and sends commands into it as custom messages. onCreate
 * creates the group when host is true, or applies to join it otherwise, and then registers a
 * message listener. onDestroy removes that listener, then deletes or quits the group based on the
 * same flag. sendCustomCmd packs a command code, an optional parameter and an optional receiver
 * into a CmdBean. That bean is serialized to JSON bytes inside a TIMCustomElem and sent through
 * the room's group conversation. Every SDK call reports to its own callback object, which receives
 * this presenter and the group id.
 */
package cn.galvivo.modules.live_trtc.presenter

import cn.galvivo.bean.BaseBean
import cn.galvivo.mvp.base.BasePresenter
import cn.galvivo.net.retrofit.JsonParser
import cn.galvivo.util.LogUtil
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMGroupAddOpt
import com.tencent.imsdk.TIMGroupManager
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage

class LiveTrtcImPresenter(
        var host: Boolean, // 是不是主播
        var living: Boolean, // 是不是直播中
        var roomId: String,
        val callback: ImCallback
) : BasePresenter() {

    /**
     * onCustomCmd carries the same three fields as CmdBean, plus the group id the command arrived
     * on.
     */
    interface ImCallback {
        fun onImReady()
        fun onCustomCmd(groupId: String, cmd: Int, param: String, receiveId: String)
    }

    private val logTag = LiveTrtcImPresenter::class.java.simpleName

    /**
     * A single instance is kept so that removeMessageListener in onDestroy matches the one
     * registered in onCreate.
     */
    private val imListener = MessageListener(this)

    private val maxRetry = 3

    private var groupState = 0
    private var imJoinState = 0
    private var imMessageState = 0
    private var imListenerState = 0
    private var imLastCmd = 0

    override fun onCreate() {
        super.onCreate()
        LogUtil.d(logTag, "onCreate,isHost=$host,living=$living,roomId=$roomId")
        // The group is created or joined before the listener is added. Messages arriving before
        // registration are not seen by imListener.
        startImGroup()
        // 添加新消息监听器
        TIMManager.getInstance().addMessageListener(imListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(logTag, "onDestroy,isHost=$host,living=$living,roomId=$roomId")
        // 删除消息监听器
        TIMManager.getInstance().removeMessageListener( imListener )
        endImGroup()
    }

    private fun startImGroup() {
        LogUtil.d(logTag, "startIMGroup,isHost=$host,living=$living,roomId=$roomId")
        if (host) {
            createGroup(roomId)
        } else {
            joinGroup(roomId)
        }
    }

    private fun endImGroup() {
        LogUtil.d(logTag, "endIMGroup,isHost=$host,living=$living,roomId=$roomId")
        if (host) {
            deleteGroup(roomId)
        } else {
            quitGroup(roomId)
        }
    }

    private fun createGroup(groupId: String) {
        //创建Public类型的群聊
        val param = TIMGroupManager.CreateGroupParam("Public", groupId).apply {
            this.groupId = groupId
            members = ArrayList()
            addOption = TIMGroupAddOpt.TIM_GROUP_ADD_ANY
        }
        TIMGroupManager.getInstance().createGroup(param, CreateGroupCallback(this, groupId))
    }

    private fun deleteGroup(groupId: String) {
        TIMGroupManager.getInstance().deleteGroup(groupId, DeleteGroupCallback(this, groupId))
    }

    private fun joinGroup(groupId: String) {
        //申请加入腾讯云IM群组
        TIMGroupManager.getInstance().applyJoinGroup(groupId, "request to join $groupId", JoinGroupCallback(this, groupId))
    }

    private fun quitGroup(groupId: String) {
        //退出腾讯云IM群组
        TIMGroupManager.getInstance().quitGroup(groupId, QuitGroupCallback(this, groupId))
    }

    /**
     * A null param or receiveId is simply not copied into CmdBean. Those fields then stay null.
     */
    fun sendCustomCmd(cmd: Int, param: String? = null, receiveId: String? = null) {
        LogUtil.d(logTag, "sendCustomCmd,isHost=$host,living=$living,roomId=$roomId,cmd=$cmd,param=$param,receiveId=$receiveId")
        sendImGroupCustomCmd(roomId, cmd, param, receiveId)
    }

    private fun sendImGroupCustomCmd(groupId: String, cmd: Int, param: String?, receiveId: String?) {
        LogUtil.d(logTag, "sendIMGroupCustomCmd,isHost=$host,living=$living,roomId=$groupId,cmd=$cmd,param=$param,receiveId=$receiveId")
        val message = TIMMessage()
        val elem = TIMCustomElem()
        // For example, cmd=5 with param="x" and no receiveId gives
        // CmdBean(userAction=5,actionParam=x,receiveId=null).
        val cmdParam = CmdBean().apply {
            this.userAction = cmd
            if (param != null) {
                this.actionParam = param
            }
            if (receiveId != null) {
                this.receiveId = receiveId
            }
        }
        // Kotlin's toByteArray encodes the JSON as UTF-8.
        elem.data = JsonParser.toJson(cmdParam).toByteArray()
        elem.desc = ""
        message.addElement(elem)
        sendGroupMessage(groupId, message)
    }

    data class CmdBean(
            var userAction: Int? = null,
            var actionParam: String? = null,
            var receiveId: String? = null
    ) : BaseBean {
        /**
         * This differs from the data-class default only in omitting the spaces after commas.
         */
        override fun toString(): String =
                "CmdBean(userAction=$userAction,actionParam=$actionParam,receiveId=$receiveId)"
    }


    // 发送消息
    fun sendGroupMessage(grpId: String, msg: TIMMessage) {
        // Construct the message list.
        val mModel: MutableList<String> = ArrayList()
        mModel.add(grpId)
        //发送消息
        TIMManager.getInstance().getConversation(TIMConversationType.Group, grpId)
                .sendMessage(msg, SendMessageCallback(this, grpId, msg))
    }

}
