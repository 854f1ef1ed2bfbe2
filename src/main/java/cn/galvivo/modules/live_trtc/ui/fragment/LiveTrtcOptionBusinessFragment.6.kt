package cn.galvivo.modules.live_trtc.ui.fragment

import android.widget.ImageView
import android.widget.RelativeLayout
import cn.galvivo.bean.ColorUserInfo
import cn.galvivo.modules.live_common.bean.LiveRoomPendantInfo
import cn.galvivo.modules.live_common.widget.view.LiveJalmeTroDialog
import cn.galvivo.modules.live_common.widget.view.LiveRedPacketAreaView
import cn.galvivo.modules.live_common.widget.view.MoreFunctionCallbacks
import cn.galvivo.modules.live_direct_messages.model_view.LiveModelViewPrivateChatHostConversation
import cn.galvivo.modules.live_trtc.bean.ChatEntityV630
import cn.galvivo.modules.live_trtc.bean.ChatEntityV630ListBean
import cn.galvivo.modules.live_trtc.bean.ColorBarrageIM
import cn.galvivo.modules.live_trtc.bean.IMGiftMsg
import cn.galvivo.modules.live_trtc.bean.LiveIM2110PkGame
import cn.galvivo.modules.live_trtc.bean.LiveIMPkConnect
import cn.galvivo.modules.live_trtc.bean.LiveIMPkFailAnimation
import cn.galvivo.modules.live_trtc.bean.LiveIMRedPackageMsg
import cn.galvivo.modules.live_trtc.bean.LiveIMWealthLevelUpdate
import cn.galvivo.modules.live_trtc.bean.LivePkInfoV2
import cn.galvivo.modules.live_trtc.bean.LiveRankDataBean
import cn.galvivo.modules.live_trtc.bean.LiveWeekStarMissionList
import cn.galvivo.modules.live_trtc.model_view.ColorBarrageManager
import cn.galvivo.modules.live_trtc.model_view.LiveMaiController
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewAudienceList
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewDialogGuideUserSendGift
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewFans650
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewPkV2
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewReceiveRedPackageMsgV610
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewRedPackageSend
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewVoiceMsg
import cn.galvivo.modules.live_trtc.model_view.LiveRankPanel
import cn.galvivo.modules.live_trtc.model_view.LiveRoomFloatWindow
import cn.galvivo.modules.live_trtc.model_view.LiveRoomPendantActivityView
import cn.galvivo.modules.live_trtc.model_view.LiveRoomPendantView
import cn.galvivo.modules.live_trtc.model_view.LiveWealthLevelUpdateView
import cn.galvivo.modules.live_trtc.model_view.PkGameDialog
import cn.galvivo.modules.live_trtc.model_view.UserInfoDialogPresenter
import cn.galvivo.modules.live_trtc.presenter.LiveParamHolder
import cn.galvivo.modules.live_trtc.presenter.ParamModel
import cn.galvivo.modules.live_trtc.ui.activity.LiveActivityTrtcConference
import cn.galvivo.modules.live_trtc.ui.activity.LiveReportActivity
import cn.galvivo.modules.live_trtc.ui.activity.LiveTrtcActivity
import cn.galvivo.modules.live_trtc.ui.adapter.LiveBarrageAdapterItemV3
import cn.galvivo.modules.live_trtc.ui.adapter.LiveBarragesAdapterV3
import cn.galvivo.modules.live_trtc.ui.dialog.LiveFirstRechargeDialog
import cn.galvivo.modules.main.ui.activity.DiamondGoodsActivity
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.net.ServerHandler
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ValidationUtils
import json.JsonUtil

/**
 * Routes live-room IM events and UI requests to lazily held model views; every forward is
 * null-safe, so an event that arrives before its view exists is silently dropped.
 */
class LiveTrtcOptionBusinessFragment : BaseFragment() {

    var isLinkingMic: Boolean = false
    private var hostFlag: Boolean = false
    private var areaShown: Boolean = false

    private var activityPendantType: Int = 0
    private val pendantType: Int

    private var redPacketContainer: RelativeLayout? = null

    private var redPacketArea: LiveRedPacketAreaView? = null
    private var overlayView: LiveWealthLevelUpdateView? = null

    private var pendantView: LiveRoomPendantActivityView? = null
    private var pendantView2: LiveRoomPendantView? = null
    private var pkModelView: LiveModelViewPkV2? = null
    var privateChatConversation: LiveModelViewPrivateChatHostConversation? = null

    private var jalmeTroDialog: LiveJalmeTroDialog? = null
    private var pendantIcon: ImageView? = null
    private var floatWindow: LiveRoomFloatWindow? = null
    private var audienceListView: LiveModelViewAudienceList? = null

    private var chatView: ColorBarrageManager? = null
    var maiController: LiveMaiController? = null
    private var rankView: LiveRankPanel? = null
    private var dialogModelView: PkGameDialog? = null

    var redPackageSendView: LiveModelViewRedPackageSend? = null

    private var guideSendGiftView: LiveModelViewDialogGuideUserSendGift? = null

    private var receiveRedPacketView: LiveModelViewReceiveRedPackageMsgV610? = null

    var voiceMsgView: LiveModelViewVoiceMsg? = null

    private var firstRechargeDialog: LiveFirstRechargeDialog? = null

    private var fansView: LiveModelViewFans650? = null

    private var barrageAdapter: LiveBarragesAdapterV3? = null

    private var chatModelView: UserInfoDialogPresenter? = null

    val logTag: String = LiveTrtcOptionBusinessFragment::class.java.simpleName

    /**
     * A null list returns early and leaves both pendant views unchanged; an empty list still calls
     * both views with empty lists.
     */
    fun distributePendants(list: MutableList<LiveRoomPendantInfo>?) {
        if (list == null) return
        val pendants = ArrayList<LiveRoomPendantInfo>()
        val activityPendants = ArrayList<LiveRoomPendantInfo>()
        list.forEach { item: LiveRoomPendantInfo ->
            when (item.act_type) {
                // `when` tests branches in order, so if pendantType and activityPendantType hold
                // the same value every matching item goes to pendants and none to
                // activityPendants.
                pendantType -> {
                    pendants.add(item)
                }

                activityPendantType -> {
                    activityPendants.add(item)
                }

                else -> {}
            }
        }
        pendantView2?.setPendantsHidable(pendants, hostFlag)
        pendantView?.applyPendantsWithHide(activityPendants, hostFlag)
    }

    /**
     * Returns null when the overlay view is absent, otherwise Unit; callers can use this to tell
     * whether the update was delivered.
     */
    fun onWealthLevelUpdate(update: LiveIMWealthLevelUpdate?): Unit? {
        return overlayView?.onReceiveLiveWealthLevelUpdate(update)
    }

    fun onPkInfo(info: LivePkInfoV2?): Unit? {
        return pkModelView?.updatePkInfo(info)
    }

    fun onPkConnect(connect: LiveIMPkConnect?): Unit? {
        return pkModelView?.onReceivePkConnect(connect)
    }

    fun onPkFailAnimation(animation: LiveIMPkFailAnimation?): Unit? {
        return pkModelView?.onReceivePkFailAnimation(animation)
    }

    fun updateWeekStarMission(list: LiveWeekStarMissionList?): Unit? {
        return rankView?.updateWeekStarMission(list)
    }

    /**
     * Reports areaShown, which is distinct from hostFlag.
     */
    fun isAudienceEnabled(): Boolean {
        return areaShown
    }

    fun updateRankData(rankingsList: MutableList<LiveRankDataBean>?, contributionRankList: MutableList<LiveRankDataBean>?) {
        LogUtil.debug(logTag, "updateRankData,rankings_list=" + rankingsList + ", contribution_rank_list= " + contributionRankList)
        rankView?.updateRankData(rankingsList)
        rankView?.updateContributionRankData(contributionRankList)
    }

    /**
     * The login check comes before argument checks, so a logged-out user is sent to login even
     * when userId is empty or info is null.
     */
    fun reportUser(userId: String?, info: ColorUserInfo?) {
        LogUtil.debug(logTag, "realOnReportClick,userId=" + userId + ",user=" + info)
        if (!ServerHandler.isLoggedIn()) {
            goToLogin()
            return
        }
        if (ValidationUtils.isStringEmpty(userId)) {
            return
        }
        if (info == null) {
            return
        }
        val paramModel = ParamModel()
        paramModel.kind = "live"
        // String concatenation turns a missing room id into the text "null" instead of failing.
        paramModel.obId = "" + LiveParamHolder.getLiveParam()?.room_id
        paramModel.userId = "" + info.id
        // Role 4 marks the report as coming from a super user; a missing room info yields false.
        paramModel.isSuper = LiveParamHolder.getRoomInfo()?.role == 4
        paramModel.isQn = true
        LiveReportActivity.showActivity(context, JsonUtil.toJson(paramModel))
    }

    fun onPkGameMessage(data: LiveIM2110PkGame) {
        // A dialog that exists but reports not initialized is replaced, and the new one is
        // registered with addModel as well.
        if (dialogModelView == null || !dialogModelView!!.isInitialized()) {
            dialogModelView = PkGameDialog(activity)
            dialogModelView?.onCreate()
            addModel(dialogModelView)
        }
        dialogModelView?.show(data)
    }

    fun onRedPacketMessage(msg: LiveIMRedPackageMsg?) {
        LogUtil.debug(logTag, "receiveRedPackageMsg,receiveRedPackageMsg=$msg")
        // The receiver view is built once on first message and reused for later ones; addModel
        // runs only on creation, so it is registered once.
        if (receiveRedPacketView == null) {
            receiveRedPacketView = LiveModelViewReceiveRedPackageMsgV610(activity, redPacketContainer)
            receiveRedPacketView?.onCreate()
            addModel(receiveRedPacketView)
        }
        receiveRedPacketView?.showMsg(msg)
    }

    /**
     * Builds a two-segment notice in white then yellow and pushes it into the barrage list, like
     * sendHostBackNotice.
     */
    fun sendHostLeaveNotice() {
        LogUtil.debug(logTag, "hostLeave")
        val bean = ChatEntityV630()
        val list = ArrayList<ChatEntityV630ListBean>()
        val _bean = ChatEntityV630ListBean()
        _bean.kind = "text"
        _bean.content = "直播消息："
        _bean.color = "#ffffff"
        list.add(_bean)
        val _bean1 = ChatEntityV630ListBean()
        _bean1.kind = "text"
        _bean1.content = "主播离开一下，精彩不中断，不要走开哦"
        _bean1.color = "#EFDA4B"
        list.add(_bean1)
        bean.list = list
        val item = LiveBarrageAdapterItemV3()
        item.bean = bean
        updateBarrageList(item)
    }

    fun onColorBarrage(im: ColorBarrageIM?): Unit? {
        return chatView?.enqueueBarrage(im)
    }

    /**
     * Same layout as sendHostLeaveNotice; only the second segment's text differs.
     */
    fun sendHostBackNotice() {
        LogUtil.debug(logTag, "hostBack")
        val bean = ChatEntityV630()
        val _list = ArrayList<ChatEntityV630ListBean>()
        val _bean = ChatEntityV630ListBean()
        _bean.kind = "text"
        _bean.content = "直播消息："
        _bean.color = "#ffffff"
        _list.add(_bean)
        val bean1 = ChatEntityV630ListBean()
        bean1.kind = "text"
        bean1.content = "主播回来啦，视频即将恢复"
        bean1.color = "#EFDA4B"
        _list.add(bean1)
        bean.list = _list
        val item = LiveBarrageAdapterItemV3()
        item.bean = bean
        updateBarrageList(item)
    }

    fun refreshGiftMsg(msg: IMGiftMsg?) {
        if (msg == null) return
        val total_cm = msg.total_cm
        val room_cm = msg.room_cm
        val total_diamonds_receive = msg.total_diamonds_receive
        val room_diamonds = msg.room_diamonds
        val ts = msg.ts
        // Room totals are updated before the barrage line is built, so they change even though
        // nothing below can stop the message.
        updateRoomInfo(total_cm, room_cm, total_diamonds_receive, room_diamonds, ts)

        val item = LiveBarrageAdapterItemV3()
        // Only these two host activity types can open the user info dialog; under any other host a
        // tap does nothing.
        item.funShowUserInfoDialog = { userId: Long ->
            val hostActivity = activity
            if (hostActivity is LiveTrtcActivity) {
                hostActivity.showDialogUserInfo(userId)
            }
            if (hostActivity is LiveActivityTrtcConference) {
                hostActivity.showDialogUserInfo(userId)
            }
        }

        val bean = ChatEntityV630()
        bean.senderId = msg.u?.id
        val list = ArrayList<ChatEntityV630ListBean>()
        // Each user tag becomes an image segment placed before the name, in tag order.
        val tags = msg.u?.tags
        if (tags != null && tags.isNotEmpty()) {
            tags.forEach { tag ->
                val _bean = ChatEntityV630ListBean()
                _bean.kind = "img"
                _bean.img_url = tag
                list.add(_bean)
            }
        }
        val bean1 = ChatEntityV630ListBean()
        bean1.kind = "text"
        bean1.color = msg.u?.user_name_color
        // When the sender's name is missing the segment shows only "：" instead of a name.
        bean1.content = msg.u?.name ?: "："
        bean1.option = "profile"
        list.add(bean1)
        val bean2 = ChatEntityV630ListBean()
        bean2.kind = "text"
        // A null gift name is concatenated as the text "null".
        bean2.content = "送了" + msg.name
        list.add(bean2)
        val bean3 = ChatEntityV630ListBean()
        bean3.kind = "img"
        bean3.img_url = msg.icon
        list.add(bean3)
        // The count suffix appears only for more than one gift; for example gift_count 3 adds
        // "*3", while 1 or less adds nothing.
        if (msg.gift_count > 1) {
            val bean4 = ChatEntityV630ListBean()
            bean4.kind = "text"
            bean4.content = "*" + msg.gift_count
            list.add(bean4)
        }
        bean.list = list
        item.bean = bean
        updateBarrageList(item)

        addGiftMsg2(msg)
        // The red packet animation runs only when the message names this room and carries a
        // non-empty box_id; a gift from another room still shows in the barrage but adds no
        // packet.
        if (ValidationUtils.isStringNotEmpty(msg.room_id) && msg.room_id == LiveParamHolder.getLiveParam()?.room_id?.toString() && ValidationUtils.isStringNotEmpty(msg.box_id)) {
            startRedPacketAnimation()
            redPacketArea?.addGift(msg)
        }
    }

    fun initJalmeTroDialog() {
        val callbacks = MoreFunctionCallbacks()
        callbacks.onChat = { forwardShowInputDialog(this) }
        callbacks.onClear = { forwardRefresh(this) }
        callbacks.onMic = {
            activity?.let { DiamondGoodsActivity.start(it, "live_diamond") }
        }
        callbacks.moreActivities = { jalmeTroDialog?.dismiss() }
        callbacks.onSwitchCamera = { getAudienceOptionDialog()?.show() }
        callbacks.onShare = { forwardShowInputDialog(this) }
        callbacks.onTask = { forwardLoginRequest(this) }
        // The dialog is created only while the fragment has a context; otherwise it stays null and
        // the callbacks are not attached to anything.
        jalmeTroDialog = context?.let { LiveJalmeTroDialog(it, callbacks) }
        // The pendant icon gets a click handler only when task_switch is true; otherwise any
        // earlier listener is left as it was.
        if (LiveParamHolder.getRoomInfo()?.task_switch == true && pendantIcon != null) {
            pendantIcon?.setOnClickListener { onPendantIconClick(this, it) }
        }
    }

    fun updateHostFollowState(userId: String?, followState: Int) {
        LogUtil.debug(logTag, "refreshHostFollowState,userId=$userId,followState=$followState")
        val liveParam = LiveParamHolder.getLiveParam()
        // A follow update for any user other than the host is ignored; a missing live param
        // compares null against userId, so only a null userId gets through.
        if (liveParam?.host_id != userId) return
        LiveParamHolder.getRoomInfo()?.follow_state = followState
        fansView?.updateFansImage()
    }
}
