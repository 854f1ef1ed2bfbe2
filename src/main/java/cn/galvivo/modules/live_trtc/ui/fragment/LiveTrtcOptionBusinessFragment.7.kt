package cn.galvivo.modules.live_trtc.ui.fragment

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import app.util2.ImageLoader
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.live_common.widget.view.LiveJalmeTroView
import cn.galvivo.modules.live_common.widget.view.LiveRedPacketAreaView
import cn.galvivo.modules.live_direct_messages.model_view.LiveModelViewPrivateChatHostConversation
import cn.galvivo.modules.live_trtc.bean.ChatEntityV630
import cn.galvivo.modules.live_trtc.bean.ChatEntityV630ListBean
import cn.galvivo.modules.live_trtc.bean.IMFloatMsg
import cn.galvivo.modules.live_trtc.bean.IMGiftMsg
import cn.galvivo.modules.live_trtc.bean.LiveFirstRechargeBean
import cn.galvivo.modules.live_trtc.bean.LiveNotify
import cn.galvivo.modules.live_trtc.bean.LiveParamBean
import cn.galvivo.modules.live_trtc.bean.LiveSystemMsgBean
import cn.galvivo.modules.live_trtc.bean.RoomInfoBean
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewAudienceList
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewDialogAudienceOption
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewDialogGuideUserSendGift
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewPkV2
import cn.galvivo.modules.live_trtc.model_view.LiveRoomFloatWindow
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewSvgaPlayer
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewGiftMsg
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewChat
import cn.galvivo.modules.live_trtc.presenter.LiveTrtcBussinessPresenter
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.ui.activity.LiveTrtcActivity
import cn.galvivo.modules.live_trtc.ui.adapter.LiveBarrageAdapterItemV3
import cn.galvivo.modules.live_trtc.ui.adapter.LiveBarragesAdapterV3
import cn.galvivo.modules.live_trtc.ui.dialog.LiveFirstRechargeDialog
import cn.galvivo.modules.live_trtc.ui.views.CommunicateMsgView
import cn.galvivo.modules.live_trtc.ui.views.HeartLayout
import cn.galvivo.modules.live_trtc.ui.views.LiveWeekStarView
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.util.AppInfoUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.utilcode.util.ActivityUtils
import json.JsonUtil

class LiveTrtcOptionBusinessFragment : BaseFragment() {
    private var presenter: LiveTrtcBussinessPresenter? = null
    private var liveParam: LiveParamBean? = null
    private var isHost: Boolean = true
    private var enabled: Boolean = true
    private var barrageListView: ListView? = null
    var barrageAdapter: LiveBarragesAdapterV3? = null
    private var conversationContainer: RelativeLayout? = null
    private var panelIconV: ImageView? = null
    private var privateChatConversation: LiveModelViewPrivateChatHostConversation? = null
    private var communicateMsgView: CommunicateMsgView? = null
    private var bottomLeftPanel: RelativeLayout? = null
    private var bottomPanelB: RelativeLayout? = null
    private var audienceControlLayout: LinearLayout? = null

    private var firstRechargeIconUrl: String? = null
    
    private var guideGiftDialog: LiveModelViewDialogGuideUserSendGift? = null
    private var firstRechargeDialog: LiveFirstRechargeDialog? = null
    
    private var giftEntryView: LiveModelViewSvgaPlayer? = null

    
    private var floatWindow: LiveRoomFloatWindow? = null
    private var audienceListView: LiveModelViewAudienceList? = null
    private var weekStarView: LiveWeekStarView? = null
    private var redPacketArea: LiveRedPacketAreaView? = null
    private var pkModelView: LiveModelViewPkV2? = null
    private var countText: TextView? = null
    private var certificationImage: ImageView? = null
    private var closeImage: ImageView? = null
    private var giftIconR: ImageView? = null
    private var avatarImage: RoundRectImageView? = null
    private var jalmeTroView: LiveJalmeTroView? = null
    private var giftMsgModelView: LiveModelViewGiftMsg? = null
    private var eggLayout: FrameLayout? = null
    
    private var chatView: LiveModelViewChat? = null
    private var audienceOptionDialog: LiveModelViewDialogAudienceOption? = null

    private val tag = this.javaClass.simpleName
    private var showFirstRecharge: Boolean = false
    private var bubbleText: TextView? = null
    private var giftAvatar: RoundRectImageView? = null
    private var heartLayout: HeartLayout? = null

    fun dispatchFloatMsg(imFloatMsg: IMFloatMsg) {
        // track_location picks the queue: 0 goes through enqueue, 1 through enqueueImMsg; any
        // other value is dropped without effect.
        when (imFloatMsg.track_location) {
            0 -> floatWindow?.enqueue(imFloatMsg)
            1 -> floatWindow?.enqueueImMsg(imFloatMsg)
        }
    }

    fun initBarrageRecyclerView() {
        LogUtil.d(tag, "initBarrageRecyclerView")
        // The adapter is built only while the fragment is attached to an activity; when detached
        // it stays null and the list gets a null adapter.
        barrageAdapter = activity?.let { LiveBarragesAdapterV3(it) }
        barrageAdapter?.let {
            barrageListView?.adapter = it
        }
        barrageListView?.adapter = barrageAdapter
    }

    fun showLiveNotify(liveNotify: LiveNotify): Unit? {
        return floatWindow?.enqueue(liveNotify)
    }

    fun initCommunicateMsgView() {
        LogUtil.d(tag, "initCommunicateMsgView")
        communicateMsgView?.setSendCommunicateMsg(object : CommunicateMsgView.SendMsgListener {
            override fun onSendMsg(text: String?) {
                // Muted users may not send barrages
                if (LiveUserInfoCache.roomInfo?.is_mute == true) {
                    ToastUtils2.show(context, "\u60a8\u5df2\u88ab\u7981\u8a00\uff0c\u4e0d\u80fd\u53d1\u5f39\u5e55")
                    return
                }
                presenter?.sendBarrage("" + text)
            }
        })
        communicateMsgView?.visibility = View.GONE
    }

    fun applyRoomInfo(fromCache: Boolean, roomInfo: RoomInfoBean) {
        LiveUserInfoCache.roomInfo = roomInfo
        // Offset between local clock and server timestamp, in seconds, stored so later countdowns
        // can correct for clock skew. For example, a local time of 1000500 ms and ts 990 give 1000
        // - 990 = 10.
        val diffTime = System.currentTimeMillis() / 1000 - roomInfo.ts
        LiveUserInfoCache.roomInfo?.diffTime = diffTime
        // Neither flag set: reopen the room in a new activity and close the current one
        if (!enabled && !isHost) {
            val context = context
            if (context != null) {
                LiveTrtcActivity.start(context, roomInfo)
            }
            // The current activity is finished after the new one is started, so the room is
            // reopened before this screen goes away.
            ActivityUtils.finishActivity(LiveTrtcActivity::class.java)
            return
        }
        setupRoomViews()
        setEntryIconVisible(roomInfo.hat_lottery_switch)
        if (roomInfo.egg_switch) {
            eggLayout?.visibility = View.VISIBLE
            initSmashEggDialog()
        }

        // First-recharge entry shows only for kind 1; a missing recharge_info yields false and
        // hides the gift avatar and bubble.
        showFirstRecharge = roomInfo.recharge_info?.kind == 1
        firstRechargeIconUrl = roomInfo.recharge_info?.banner_icon_url
        // Hosts never see the first-recharge prompt, even when kind is 1.
        if (showFirstRecharge && LiveUserInfoCache.liveParam?.isHost != true) {
            giftAvatar?.visibility = View.VISIBLE
            ImageLoader.loadImageSimple(context, roomInfo.recharge_info?.task_icon_url, giftAvatar)

            bubbleText?.visibility = View.VISIBLE
            bubbleText?.text = roomInfo.recharge_info?.bubble_text
        } else {
            giftAvatar?.visibility = View.GONE
            bubbleText?.visibility = View.GONE
        }
        // Egg and task views default to their layout state, so only the enabled branch of
        // egg_switch changes eggLayout; a disabled switch leaves it as it was.
        weekStarView?.addIcons(roomInfo.week_start_medal, roomInfo.week_total_start_medal)
        initGiftView()

        // When the switch is off, the task view is hidden here; when on, its visibility is left to
        // the result of loadUserTask.
        if (roomInfo.audience_task_switch) {
            presenter?.loadUserTask()
        } else jalmeTroView?.visibility = View.GONE
    }

    fun setupRoomViews() {
        // Listeners and header images must be bound before rank data, PK and the private-chat view
        // read the cached room info below.
        initRoomViews()
        val roomInfo = LiveUserInfoCache.roomInfo
        updateRankData(roomInfo?.rankings_list, roomInfo?.contribution_rank_list)
        initRedPacketArea()
        initPKModelView()
        // The string arguments use concatenation so a missing value becomes the text "null" and
        // never a null reference.
        privateChatConversation = LiveModelViewPrivateChatHostConversation(activity,
                conversationContainer,
                LiveUserInfoCache.roomInfo?.show_talk == true,
                LiveUserInfoCache.liveParam?.isHost == true,
                LiveUserInfoCache.roomInfo?.host_name.toString() + "",
                LiveUserInfoCache.roomInfo?.host_icon_url.toString() + "",
                "" + LiveUserInfoCache.liveParam?.host_id)

        // start is called before binding so the conversation is running when its callbacks are
        // attached.
        privateChatConversation?.start()
        privateChatConversation?.let { bindPrivateChatConversation(it) }
        initMaiView()
        initLiveUsersModelView()
        bindBackClick()
        initJalmeTroDialog()
        initFansModelView()
        showNobleReminder()
    }

    fun initRoomViews() {
        closeImage?.setOnClickListener { onCloseClick(this, it) }
        // An empty or missing pendant url hides the icon, leaving no blank image slot.
        if (!TextUtils.isEmpty(LiveUserInfoCache.roomInfo?.pendant_url)) {
            ImageLoader.loadImageWithDefaults(context, LiveUserInfoCache.roomInfo?.pendant_url, 0, giftIconR)
        } else {
            giftIconR?.visibility = View.GONE
        }
        LiveUserInfoCache.roomInfo?.host_icon_url?.let { url ->
            ImageLoader.loadImageNoPlaceholder(context, url, 0, avatarImage)
        }
        countText?.text = LiveUserInfoCache.roomInfo?.host_name
        bottomLeftPanel?.setOnClickListener { v -> onBottomLeftPanelClick(this, v) }
        conversationContainer?.setOnClickListener { v -> onConversationClick(this, v) }
        bottomPanelB?.setOnClickListener { v -> onBottomPanelBClick(v) }
        panelIconV?.setOnClickListener { v -> onPanelIconClick(this, v) }

        // Only the value 1 counts as certified; any other value or a missing room info hides the
        // badge.
        val isCert = LiveUserInfoCache.roomInfo?.is_certification == 1
        certificationImage?.visibility = if (isCert) View.VISIBLE else View.GONE
        certificationImage?.setOnClickListener { v -> onCertificationClick(this, v) }

        showGiftIconAnimation()
    }

    fun updateLivePk() {
        // Both checks are needed; a PK payload that arrives before the PK view exists is ignored,
        // not queued.
        if (liveParam?.live_pk != null && pkModelView != null) {
            pkModelView?.updatePkInfo(liveParam?.live_pk)
        }
    }

    fun refreshGiftRank(msg: IMGiftMsg?) {
        if (msg == null) {
            return
        }
        updateRankData(msg.rankings_list, msg.contribution_rank_list)
    }

    fun handleGiftMsg2(msg: IMGiftMsg?) {
        if (msg == null) {
            return
        }
        val currVerName = AppInfoUtil.getVersionName()
        val miniVer = msg.app_ver
        // Drops gifts that require a newer app version than the one running; if either version
        // string is unknown the gift is still shown.
        if (currVerName != null && miniVer != null && AppInfoUtil.isVersionBelow(currVerName, miniVer)) {
            return
        }
        // Gift effects are applied only when the message belongs to this room; the room id is
        // compared as text.
        if (msg.room_id == "" + LiveUserInfoCache.liveParam?.room_id) {
            redPacketArea?.addGift(msg)
            giftEntryView?.playSvgaUrl(msg.svga_url)
            // Floating gifts skip the second-gift queue, so that path only takes non-floating
            // ones.
            if (!msg.floating) {
                giftMsgModelView?.enqueueSecondGift(msg)
            }
        }
        // The red-packet animation runs for every accepted message, including those from other
        // rooms.
        startRedPacketAnimation()
    }

    fun showFirstRechargeDialog(show: Boolean, bean: LiveFirstRechargeBean?) {
        if (bean == null) return
        // One dialog instance is reused for the fragment's lifetime; later calls only refresh its
        // data. The show flag is not read.
        if (firstRechargeDialog == null) {
            firstRechargeDialog = context?.let { c: Context -> LiveFirstRechargeDialog(c) }
        }
        firstRechargeDialog?.setData(bean)
        firstRechargeDialog?.show()
    }

    fun addSystemMsgBarrage(it: LiveSystemMsgBean?) {
        // Null or empty system lists add nothing to the barrage.
        if (it == null || it.list == null || it.list.isEmpty()) return
        val chat = ChatEntityV630()
        // The list is round-tripped through JSON to convert it into ChatEntityV630ListBean; fields
        // absent from that type are lost.
        chat.list = JsonUtil.fromJson(
            JsonUtil.toJson(
                it.list
            ), ChatEntityV630ListBean::class.java
        )
        val i = LiveBarrageAdapterItemV3()
        i.bean = chat
        updateBarrageList(i)
    }

    fun addChatBarrage(it: ChatEntityV630) {
        // Barrages arriving after the activity has gone are dropped so no views are touched.
        if (!ActivityUtils.isAlive(activity)) return
        if (TextUtils.isEmpty(it.image_name)) {
            heartLayout?.addHeart(it.image_name)
        }
        val i = LiveBarrageAdapterItemV3()
        i.bean = it
        i.funShowUserInfoDialog = showUserInfoDialogAction()
        i.funOnAudioClick = { item: LiveBarrageAdapterItemV3, url: String ->
            if (ActivityUtils.isAlive(activity)) {
                // If the adapter or its items are missing, index 0 is used; indexOf returns -1
                // when the item has already left the list.
                var indexOfItem = 0
                val barrageAdapter = this.barrageAdapter
                val items = barrageAdapter?.getItems()
                if (barrageAdapter != null && items != null) {
                    indexOfItem = items.indexOf(item)
                }
                // The item is marked played before playback starts, so the played state shows even
                // if download or playback fails.
                item.voiceMsgPlayed = true
                this.barrageAdapter?.updateItem(indexOfItem, item)
                voiceMsgView?.checkDownloadAndPlayAudio(url, this.onAudioPlayedAction(item))
            }
        }
        updateBarrageList(i)
    }

}
