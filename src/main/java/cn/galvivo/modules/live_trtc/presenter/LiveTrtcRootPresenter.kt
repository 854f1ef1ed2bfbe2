/*
 * Routes live-room IM commands to the room's fragments and keeps the shared LiveUserInfoCache in
 * step with them. onCreate prepares the cached live params, attaches the network listener and
 * records the host id. initIm, reached through restartIm, builds a LiveImPresenter whose callback
 * moves each custom command onto the UI thread and into handleImCmd. handleImCmd decodes the
 * payload by action code and calls into rootFragment's render or business fragment. onLinkChange
 * writes link changes to the cache and posts them to the server. onDestroy runs its body once,
 * sends a leave or quit request depending on role, and clears the caches only if finishPage set
 * finishing first; EventBus handlers cover offline, login and KTV-switch events.
 */
package cn.galvivo.modules.live_trtc.presenter

import app.ad.RewardVideoManager
import api.ApiClient
import cn.galvivo.application.BaseActivity
import cn.galvivo.modules.live_common.bean.LiveRoomPendantInfo
import cn.galvivo.modules.live_tencent.bean.TencentImSdkOffEvent
import cn.galvivo.modules.live_trtc.bean.ChatEntityV630
import cn.galvivo.modules.live_trtc.bean.ChatEntityV630ListBean
import cn.galvivo.modules.live_trtc.bean.ColorBarrageIM
import cn.galvivo.modules.live_trtc.bean.CommunicateMsg
import cn.galvivo.modules.live_trtc.bean.IMFloatMsg
import cn.galvivo.modules.live_trtc.bean.IMGiftMsg
import cn.galvivo.modules.live_trtc.bean.IMLinkStatusBody
import cn.galvivo.modules.live_trtc.bean.LinkStatusBody
import cn.galvivo.modules.live_trtc.bean.LinkStatusBodyLinkUser
import cn.galvivo.modules.live_trtc.bean.LiveAudienceRewardsBean
import cn.galvivo.modules.live_trtc.bean.LiveBackUserOnlineRemindBean
import cn.galvivo.modules.live_trtc.bean.LiveFirstRechargeBean
import cn.galvivo.modules.live_trtc.bean.LiveIM2110PkGame
import cn.galvivo.modules.live_trtc.bean.LiveIMFuBagGiftReceived
import cn.galvivo.modules.live_trtc.bean.LiveIMGuideUserSendGift
import cn.galvivo.modules.live_trtc.bean.LiveIMHostSayHello
import cn.galvivo.modules.live_trtc.bean.LiveIMHourRank
import cn.galvivo.modules.live_trtc.bean.LiveIMPkConnect
import cn.galvivo.modules.live_trtc.bean.LiveIMPkFailAnimation
import cn.galvivo.modules.live_trtc.bean.LiveIMRedPackageMsg
import cn.galvivo.modules.live_trtc.bean.LiveIMUpgradeLevel
import cn.galvivo.modules.live_trtc.bean.LiveIMWealthLevelUpdate
import cn.galvivo.modules.live_trtc.bean.LiveNobelReminderBean
import cn.galvivo.modules.live_trtc.bean.LiveNotify
import cn.galvivo.modules.live_trtc.bean.LiveParamBean
import cn.galvivo.modules.live_trtc.bean.LiveParamLinkStatusItem
import cn.galvivo.modules.live_trtc.bean.LivePkInfoV2
import cn.galvivo.modules.live_trtc.bean.LiveSystemMsgBean
import cn.galvivo.modules.live_trtc.bean.LiveWeekStarMissionList
import cn.galvivo.modules.live_trtc.event.EventAudienceReceiveLiveFinish
import cn.galvivo.modules.live_trtc.event.EventOpenLiveModelViewDialogToKtv
import cn.galvivo.modules.live_trtc.model_view.LeaveRoomDialog
import cn.galvivo.modules.live_trtc.ui.activity.LiveTrtcActivity
import cn.galvivo.modules.live_trtc.ui.fragment.LiveTrtcRootFragment
import cn.galvivo.modules.live_trtc.util.UserInfoLoader
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity
import cn.galvivo.modules.song_room.ui.activity.KtvHomeActivity
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.util.LogUtil
import cn.galvivo.util.NetworkUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.broadcast.NetworkBroadcast
import cn.galvivo.utilcode.util.ThreadUtils2
import cn.galvivo.utils.event.LoginEvent
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import json.JsonUtil
import app.base.mvp.BaseViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

/**
 * Presenter bound to one LiveTrtcRootFragment. Every UI effect goes through that fragment's
 * optionFragment.businessFragment or renderFragment, reached with safe calls. A message that
 * arrives while a child fragment is absent is therefore dropped without error.
 */
class LiveTrtcRootPresenter(var rootFragment: LiveTrtcRootFragment) : BaseViewModel() {

    val logTag = this::class.java.simpleName

    /**
     * Copied from the cached live params in onCreate and later sent as the argument of
     * viewerQuitRequest. It holds an empty string until onCreate runs.
     */
    var hostId: String? = ""

    /**
     * Created by initIm and registered through addModel. It stays null until initIm runs, so
     * sendCustomCmd and updateRoomId do nothing before then.
     */
    var roomPresenter: LiveImPresenter? = null//处理直播间的消息收发

    /**
     * The render fragment's wait animation is visible only while the broadcast reports exactly
     * "not_connected"; any other state string hides it. The listener is kept in a field so
     * addNetworkBroadcast can attach this same instance.
     */
    private val networkListener = NetworkBroadcast.NetworkListener { s ->
        rootFragment.renderFragment?.setWaitAnimationVisible(s == "not_connected")
    }

    /**
     * Set at the end of onDestroy. A second onDestroy call returns early instead of repeating the
     * leave request and the cache clearing.
     */
    private var destroyed = false

    /**
     * Set by finishPage. onDestroy clears the shared caches only when this is true, so a destroy
     * that happens without finishPage leaves the cached room data in place.
     */
    var finishing = false

    /**
     * Builds a fresh LiveImPresenter through initIm and replaces the roomPresenter reference with
     * it. This is the only shown path that starts the IM connection.
     */
    fun restartIm() {
        initIm()
    }

    /**
     * Copies the current cached room id, formatted as a string, into the IM presenter. Does
     * nothing when initIm has not run.
     */
    fun updateRoomId() {
        roomPresenter?.roomId = "${LiveUserInfoCache.liveParam?.room_id}"
    }

    //更新连麦状态并同步到服务端
    fun onLinkChange(links: List<LiveParamLinkStatusItem>?) {
        LogUtil.d(logTag, "onMaiLinkChange,links=$links")
        // The cache is updated before the request goes out, so the local link state changes even
        // when the server call later fails.
        LiveUserInfoCache.liveParam?.link_userstate = links

        val imLinkData = IMLinkStatusBody()
        imLinkData.link_userstate = links
        val netLinkData = LinkStatusBody()
        // Each link item maps to a LinkStatusBodyLinkUser, and a null userId becomes an empty
        // string. A null links list leaves linkUser null rather than empty. Example:
        // [{userId=null, isVideo=true}] becomes one entry with userId "" and isVideo true.
        var linkUserItems: MutableList<LinkStatusBodyLinkUser>? = links
                ?.mapTo(mutableListOf<LinkStatusBodyLinkUser>()) { item ->
                    LinkStatusBodyLinkUser().apply {
                        this.userId = item.userId ?: ""
                        this.isVideo = item.isVideo
                    }
                }
        netLinkData.linkUser = linkUserItems

        LogUtil.d(logTag, "sendLinkStatusAndRefreshPageViewState,imLinkData=$imLinkData,netLinkData=$netLinkData")
        // The request runs on the io scheduler and delivers on main. Its Disposable goes to
        // addSubscribe so the model tracks it. Results and errors are only logged; there is no
        // retry and no rollback of the cache update made above.
        ApiClient.getInstance().orCreateApiService
                .updateLinkStatus("${LiveUserInfoCache.liveParam?.room_id}", netLinkData)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<BaseResponse<EmptyResponse>> {
                    override fun onSubscribe(d: Disposable) {
                        addSubscribe(d)
                    }

                    override fun onNext(t: BaseResponse<EmptyResponse>) {
                        LogUtil.d(logTag, "sendLinkStatusAndRefreshPageViewState,imLinkData=${imLinkData.toString()},netLinkData=${netLinkData.toString()},onNext=$t")
                    }

                    override fun onError(e: Throwable) {
                        LogUtil.d(logTag, "sendLinkStatusAndRefreshPageViewState,imLinkData=${imLinkData.toString()},netLinkData=${netLinkData.toString()},onError=${e.message}")
                    }

                    override fun onComplete() {

                    }

                })
    }

    /**
     * Fills IMFloatMsg key by key with org.json opt getters, so a missing key gives a default
     * instead of throwing: NaN for i, 0 for the numbers and "" for the strings. route is kept as
     * raw JSON text only when it is an object. When a "list" key is present, the whole object is
     * also deserialized as a LiveSystemMsgBean.
     */
    fun parseFloatMsg(json: JSONObject): IMFloatMsg {
        return IMFloatMsg().apply {
            this.i = json.optDouble("i")
            this.ts = json.optLong("ts")
            this.track_location = json.optInt("track_location")
            this.text = json.optString("text")
            this.text_icon_url = json.optString("text_icon_url")
            this.slider_icon_url = json.optString("slider_icon_url")
            this.bg_img_url = json.optString("bg_img_url")
            this.room_id = json.optString("room_id")
            json.optJSONObject("route")?.let {
                this.route = it.toString()
            }
            if (json.has("list")) {
                this.systemMsgBean = JsonUtil.fromJsonSafe(json.toString(), LiveSystemMsgBean::class.java)
            }
        }
    }

    /**
     * Returns null for a null object; otherwise IMGiftMsg.parse does the parsing. Several actions
     * reuse this parser and differ only in the business method that receives the result.
     */
    fun parseGiftMsg(json: JSONObject?): IMGiftMsg? {
        if (json == null) return null
        return IMGiftMsg().apply {
            this.parse(json)
        }
    }

    /**
     * Wrapper holding one LiveParamBean. Its toString serializes the whole wrapper to JSON through
     * JsonUtil, so logging it prints the full parameter set.
     */
    data class ParamModel(
            var param: LiveParamBean? = null
    ) {
        override fun toString(): String {
            return "ParamModel=${JsonUtil.toJson(this)}"
        }
    }

    /**
     * Dispatches one IM command by its numeric action. Actions not listed fall through the when
     * and are ignored. It is called from initIm's callback on the UI thread. Many branches act
     * only when receiveId, or one entry of showUsers, equals the local user id from the cached
     * live params, so each device filters a group-wide message for itself. Payloads are read
     * either with the JSONObject constructor, which throws on malformed text, or with
     * JsonUtil.fromJsonSafe, whose result may be null and is passed on unchanged in several
     * branches.
     */
    private fun handleImCmd(sendUserId: String, action: Int, param: String?, receiveId: String?, showUsers: List<String>?) {
        LogUtil.d("直播间IM下行消息", ",sendUserId=$sendUserId" +
                " ,action = $action" +
                " ,param = $param" +
                " ,receiveId = $receiveId" +
                ", showUsers = $showUsers"
        )
        when (action) {
            // Actions 2074, 2084, 2114, 2116 and 2117 all decode an IMGiftMsg from the payload.
            // They differ only in which business-fragment method receives it.
            2074 -> {
                val extObj: JSONObject = JSONObject(param)
                rootFragment.optionFragment?.businessFragment?.handleGiftMsg(parseGiftMsg(extObj))
            }

            // A chat message whose list is already filled is shown directly. Otherwise it is
            // rebuilt: each tag becomes an "img" item in items. The text, the name colour, those
            // items and the partly parsed msg then go to SourceTagMessageCallback together with
            // the sender's profile lookup.
            2077 -> {
                val msg = JsonUtil.fromJson(param, ChatEntityV630::class.java)
                // senderId always comes from the IM sender of the message, not from the payload.
                msg?.senderId = sendUserId
                if (msg?.list?.isNotEmpty() == true) {
                    rootFragment.optionFragment?.businessFragment?.addChatBarrage(msg)
                } else {
                    val items: MutableList<ChatEntityV630ListBean> = ArrayList()
                    val extObj: JSONObject = JSONObject(param)
                    val text = extObj.optString("text")
                    var userNameColor = extObj.optString("user_name_color")
                    // Example: a payload {"tag":5} gives ["5"], which produces one image item
                    // whose img_url is "5". A payload without tags gives null and no image items.
                    var tagList = parseTagList(extObj)
                    if (!tagList.isNullOrEmpty()) {
                        tagList.forEach {
                            ChatEntityV630ListBean().apply {
                                this.kind = "img"
                                this.img_url = it
                                items.add(this)
                            }
                        }
                    }

                    // Rendering continues in SourceTagMessageCallback after the profile lookup;
                    // this branch adds nothing to the business fragment itself.
                    UserInfoLoader.loadUserInfo(sendUserId, SourceTagMessageCallback(extObj, userNameColor, items, text, msg, this))
                }
            }

            2079 -> {
                val extObj: JSONObject = JSONObject(param)
                val notify = LiveNotify()
                notify.parse(extObj)
                // The payload is parsed into a LiveNotify and delivered to every member, with no
                // receiver check.
                rootFragment.optionFragment?.businessFragment?.onLiveNotify(notify)
            }

            2080 -> {
                var roomJson: JSONObject = JSONObject(param)
                // getString and getInt throw when user_id or option is missing, unlike the opt
                // getters used in the other branches.
                var userId = roomJson.getString("user_id")
                //option ==0 房管设置，=1 取消，=2 禁言，=3 禁言解除，=4 踢出
                var option = roomJson.getInt("option")
                parseTagList(roomJson)

                var myId = LiveUserInfoCache.liveParam?.selfUserId()
                // Only the targeted user reacts; every other member receives the message but
                // changes nothing.
                if (myId == userId) {
                    when (option) {
                        0 -> {//被设为房管
                            // The role values written are 3 for option 0 and 2 for option 1. Mute
                            // changes only flip is_mute in the cached room info.
                            LiveUserInfoCache.roomInfo?.role = 3

                        }
                        1 -> {//被撤销房管
                            LiveUserInfoCache.roomInfo?.role = 2

                        }
                        2 -> {//禁言
                            LiveUserInfoCache.roomInfo?.is_mute = true

                        }
                        3 -> {//禁言解除
                            LiveUserInfoCache.roomInfo?.is_mute = false

                        }
                        4 -> {
                            // Option 4 closes the room for the targeted user through
                            // closeLiveRoom(true). Option values outside 0 to 4 change nothing.
                            rootFragment.closeLiveRoom(true)
                        }
                    }
                }
            }

            2083 -> {
                if (null != param) {
                    var sysMsg = JsonUtil.fromJsonSafe(param, LiveSystemMsgBean::class.java)
                    // System messages flagged "redpack" are dropped. Other system messages are
                    // added as barrage for everyone in the room, with no receiver check.
                    if (sysMsg != null && sysMsg.flag != "redpack") {
                        rootFragment.optionFragment?.businessFragment?.addSystemMsgBarrage(sysMsg)
                    }
                }
            }

            2084 -> {
                val extObj: JSONObject = JSONObject(param)
                rootFragment.optionFragment?.businessFragment?.handleGiftMsg2(parseGiftMsg(extObj))
            }

            2085 -> {
                // Asks the business fragment to reload. The payload is not read.
                rootFragment.optionFragment?.businessFragment?.reloadBusiness()
            }

            2087 -> {
                val extObj: JSONObject = JSONObject(param)
                var floatMsg = parseFloatMsg(extObj)
                // The float message is built by parseFloatMsg, so missing keys arrive as defaults
                // rather than errors.
                rootFragment.optionFragment?.businessFragment?.dispatchFloatMsg(floatMsg)
            }

            2089 -> {
                val extObj: JSONObject = JSONObject(param)
                // The receiver id is read from the payload key "receiveid", not from the receiveId
                // argument that other branches use.
                val msgReceiveId = extObj.optString("receiveid")
                if (LiveUserInfoCache.liveParam?.selfUserId() == msgReceiveId) {
                    val communicateMsg = CommunicateMsg()
                    communicateMsg.parse(extObj)
                    rootFragment.optionFragment?.businessFragment?.onCommunicateMsg(communicateMsg)
                }
            }

            2090 -> {
                val extObj: JSONObject = JSONObject(param)
                val barrageEntity = ColorBarrageIM()
                barrageEntity.parse(extObj)
                // The colour barrage is parsed from the payload and shown to every member, with no
                // receiver check.
                rootFragment.optionFragment?.businessFragment?.onColorBarrage(barrageEntity)
            }

            2091 -> {
                if (null != param) {
                    var myId = "" + LiveUserInfoCache.liveParam?.selfUserId()
                    var sysMsg = JsonUtil.fromJsonSafe(param, LiveSystemMsgBean::class.java)

                    // Unlike 2083, this system message is shown only when the payload's receiveId
                    // matches the local user, and redpack flags are not filtered here.
                    if (sysMsg != null && myId == sysMsg.receiveId) {
                        rootFragment.optionFragment?.businessFragment?.addSystemMsgBarrage(sysMsg)
                    }
                }
            }

            2098 -> {
                if (param != null) {
                    val pkInfo = JsonUtil.fromJsonSafe(param, LivePkInfoV2::class.java)
                    // The PK info may be null after fromJsonSafe and is passed on as is.
                    rootFragment.optionFragment?.businessFragment?.onPkInfo(pkInfo)
                }
            }

            2099 -> {
                val mIMHourlyRank = JsonUtil.fromJsonSafe(param, LiveIMHourRank::class.java)
                rootFragment.optionFragment?.businessFragment?.showHourRank(mIMHourlyRank)
            }

            2100 -> {
                // All three checks must hold: a payload is present, this user is the receiver, and
                // the payload's kind equals 2. Any other kind is ignored.
                if (param != null && receiveId == LiveUserInfoCache.liveParam?.selfUserId()
                        && JSONObject(param).optInt("kind") == 2) {
                    rootFragment.optionFragment?.businessFragment?.handleKindNotice()
                }
            }

            2101 -> {
                // Compares against ServerHandler's current user id rather than the cached
                // live-param self id that the neighbouring branches use.
                if (param != null && receiveId == "${ServerHandler.getCurrentUserId()}") {
                    val mIMPkConnect = JsonUtil.fromJsonSafe(param, LiveIMPkConnect::class.java)
                    rootFragment.optionFragment?.businessFragment?.onPkConnect(mIMPkConnect)
                }
            }

            2102 -> {
                if (param != null) {
                    val mLiveIMPkFailAnimation = JsonUtil.fromJsonSafe(param, LiveIMPkFailAnimation::class.java)
                    rootFragment.optionFragment?.businessFragment?.onPkFailAnimation(mLiveIMPkFailAnimation)
                }
            }

            2103 -> {
                if (param != null) {
                    val mWealth = JsonUtil.fromJsonSafe(param, LiveIMWealthLevelUpdate::class.java)
                    rootFragment.optionFragment?.businessFragment?.onWealthLevelUpdate(mWealth)
                }
            }

            2104 -> {//周星任务
                if (param != null) {
                    val mWeekStarMission = JsonUtil.fromJsonSafe(param, LiveWeekStarMissionList::class.java)
                    rootFragment.optionFragment?.businessFragment?.onWeekStarMission(mWeekStarMission)
                }
            }

            2105 -> {
                var isMe = LiveUserInfoCache.liveParam?.selfUserId() == receiveId
                // Shown only to audience members. A host is skipped even when it is the receiver.
                if (LiveUserInfoCache.liveParam?.isHost != true && isMe && param != null) {
                    var dataBean = JsonUtil.fromJsonSafe(param, LiveIMGuideUserSendGift::class.java)
                    rootFragment.optionFragment?.businessFragment?.showGuideUserSendGift(dataBean)
                }
            }

            2106 -> {//福袋
                if (LiveUserInfoCache.liveParam?.selfUserId() == receiveId && param != null) {
                    var dataBean = JsonUtil.fromJsonSafe(param, LiveIMFuBagGiftReceived::class.java)
                    // A payload that fails to parse is dropped, because the dialog is called only
                    // inside let.
                    dataBean?.let {
                        rootFragment.optionFragment?.businessFragment?.showFuBagDialog(it)
                    }
                }
            }

            2107 -> {//红包消息
                if (param != null) {
                    var dataBean = JsonUtil.fromJsonSafe(param, LiveIMRedPackageMsg::class.java)
                    dataBean?.let {
                        rootFragment.optionFragment?.businessFragment?.onRedPacketMessage(it)
                    }
                }
            }

            2108 -> {
                if (LiveUserInfoCache.liveParam?.selfUserId() == receiveId && param != null) {
                    var dataBean = JsonUtil.fromJsonSafe(param, LiveIMHostSayHello::class.java)
                    dataBean?.let {
                        // The same payload goes to different handlers by role: a host dispatches
                        // it, and an audience member has it shown.
                        if (LiveUserInfoCache.liveParam?.isHost == true) {//主播
                            rootFragment.optionFragment?.businessFragment?.dispatchHostSayHello(it)
                        } else {
                            rootFragment.optionFragment?.businessFragment?.showHostSayHello(it)
                        }
                    }
                }
            }

            2110 -> {//Pk游戏消息
                if (LiveUserInfoCache.liveParam?.selfUserId() == receiveId && param != null) {
                    val mIM210PkGame = JsonUtil.fromJsonSafe(param, LiveIM2110PkGame::class.java)
                    if (mIM210PkGame != null) {
                        // Only a host that is also the receiver handles the message. An audience
                        // member who is the receiver parses it and does nothing.
                        if (LiveUserInfoCache.liveParam?.isHost == true) {
                            rootFragment.optionFragment?.businessFragment?.onPkGameMessage(mIM210PkGame)
                        }
                    }
                }
            }

            2111 -> {
                if (param != null) {
                    // The payload is a JSON array and is decoded as a list of LiveRoomPendantInfo.
                    var pendants = JsonUtil.fromJsonList(param, LiveRoomPendantInfo::class.java)
                    rootFragment.optionFragment?.businessFragment?.updatePendants(pendants)
                }
            }

            2113 -> {//首充有礼的推送
                if (param != null && receiveId == LiveUserInfoCache.liveParam?.selfUserId()) {
                    var dataBean = JsonUtil.fromJsonSafe(param, LiveFirstRechargeBean::class.java)
                    // true is passed with the parsed bean, which may be null if parsing fails.
                    rootFragment.optionFragment?.businessFragment?.showFirstRechargeDialog(true, dataBean)
                }
            }

            2114 -> {
                val extObj: JSONObject = JSONObject(param)
                rootFragment.optionFragment?.businessFragment?.addGiftMsg(parseGiftMsg(extObj))
            }

            2115 -> {
                if (param != null) {
                    var dataBean = JsonUtil.fromJsonSafe(param, LiveIMUpgradeLevel::class.java)
                    dataBean?.let {
                        // Upgrade notices are passed to enqueueUpgradeLevel only when parsing
                        // succeeds.
                        rootFragment.optionFragment?.businessFragment?.enqueueUpgradeLevel(it)
                    }
                }
            }

            2116 -> {
                val extObj: JSONObject = JSONObject(param)
                rootFragment.optionFragment?.businessFragment?.addGiftMsg2(parseGiftMsg(extObj))
            }

            2117 -> {
                val extObj: JSONObject = JSONObject(param)
                rootFragment.optionFragment?.businessFragment?.refreshGiftMsg(parseGiftMsg(extObj))
            }

            2118 -> {
                if (LiveUserInfoCache.liveParam?.selfUserId() == receiveId && param != null) {
                    var dataBean = JsonUtil.fromJsonSafe(param, LiveNobelReminderBean::class.java)
                    // Only the receiver gets the reminder. The bean may be null after a failed
                    // parse.
                    rootFragment.optionFragment?.businessFragment?.showNobleReminder(dataBean)
                }
            }

            2119 -> {//观众专享奖励
                // showUsers lists the recipients. The dialog opens once for each entry that equals
                // the local id, so a duplicated id opens it twice. myId is read again on every
                // iteration.
                if (showUsers != null && ValidationUtils.isCollectionNotEmpty(showUsers)) {
                    showUsers.forEach {
                        var myId = LiveUserInfoCache.liveParam?.selfUserId()
                        if (myId == it && null != param) {
                            var rewardsBean = JsonUtil.fromJsonSafe(param, LiveAudienceRewardsBean::class.java)
                            rootFragment.optionFragment?.businessFragment?.showAudienceRewardsDialog(rewardsBean)
                        }
                    }
                }
            }

            2120 -> {//回流用户上线提醒
                // Uses the same showUsers filter as 2119, with the payload parsed as a
                // LiveBackUserOnlineRemindBean.
                if (showUsers != null && ValidationUtils.isCollectionNotEmpty(showUsers)) {
                    showUsers.forEach {
                        var myId = LiveUserInfoCache.liveParam?.selfUserId()
                        if (myId == it && null != param) {
                            var remindBean = JsonUtil.fromJsonSafe(param, LiveBackUserOnlineRemindBean::class.java)
                            rootFragment.optionFragment?.businessFragment?.showBackUserOnlineRemindDialog(remindBean)
                        }
                    }
                }
            }

            2121 -> {
                // Uses the same showUsers filter. The payload is parsed with the gift-message
                // parser and passed on to update the audience tasks.
                if (showUsers != null && ValidationUtils.isCollectionNotEmpty(showUsers)) {
                    showUsers.forEach {
                        var myId = LiveUserInfoCache.liveParam?.selfUserId()
                        if (myId == it && null != param) {
                            rootFragment.optionFragment?.businessFragment?.updateAudienceTasks(parseGiftMsg(JSONObject(param)))
                        }
                    }
                }
            }

            2122 -> {
                // Uses the same showUsers filter. The payload is parsed as a gift message and used
                // to open the lottery dialog.
                if (showUsers != null && ValidationUtils.isCollectionNotEmpty(showUsers)) {
                    showUsers.forEach {
                        var myId = LiveUserInfoCache.liveParam?.selfUserId()
                        if (myId == it && null != param) {
                            rootFragment.optionFragment?.businessFragment?.showLotteryDialog(parseGiftMsg(JSONObject(param)))
                        }
                    }
                }
            }

            2124 -> {
                // A null payload skips the refresh. Otherwise the parsed gift message goes to
                // refreshGiftRank.
                param?.let {
                    val extObj: JSONObject = JSONObject(param)
                    rootFragment.optionFragment?.businessFragment?.refreshGiftRank(parseGiftMsg(extObj))
                }
            }

            10001 -> {//进房
                val extObj: JSONObject = JSONObject(param)
                val text = extObj.optString("text")
                var sysMsgBean: LiveSystemMsgBean? = null
                // The background and foreground fields from the payload are copied onto the system
                // bean only when the payload has a "list" key. Without that key sysMsgBean stays
                // null, and the join is still announced.
                if (extObj.has("list")) {
                    sysMsgBean = JsonUtil.fromJsonSafe(param, LiveSystemMsgBean::class.java)
                    sysMsgBean?.let {
                        it.comeInBg = extObj.optString("user_come_in_bg")
                    }
                    sysMsgBean?.let {
                        it.comeInfont = extObj.optString("user_come_in_front")
                    }
                }
                val svgaUrl = extObj.optString("svga_url")
                val resourceUrl = extObj.optString("text_bg_url")

                sysMsgBean?.let {
                    it.userComeBgSvgaOrImg = extObj.optString("user_come_bg_svga_or_img")
                }

                // The join is shown only after the sender's profile loads; a lookup error shows
                // nothing. When the payload text is empty, the member name followed by " 加入直播间" is
                // used instead. Example: for the name "abc" the fallback is "abc 加入直播间".
                UserInfoLoader.loadUserInfo(sendUserId, object : UserInfoLoader.UserInfoCallback {
                    override fun onUserInfo(imMemberInfo: V2TIMUserFullInfo) {
                        val liveUserInfo = UserInfoLoader.toLiveUserInfo(imMemberInfo)
                        rootFragment.optionFragment?.businessFragment?.onMemberJoin(liveUserInfo,
                                if (ValidationUtils.isStringNotEmpty(text)) text else "${liveUserInfo.name + " " + "加入直播间"}",
                                sysMsgBean, svgaUrl, resourceUrl)
                    }

                    override fun onError() {

                    }
                })
            }

            10002 -> {
                // A message from the host id ends the broadcast. The room closes, other listeners
                // are notified through EventAudienceReceiveLiveFinish, and reward video is
                // switched off. A message from any other sender is a viewer leaving, reported once
                // that viewer's profile loads.
                if (sendUserId == LiveUserInfoCache.liveParam?.host_id) {//主播关闭房间
                    rootFragment.closeLiveRoom(true)
                    EventBus.getDefault().post(EventAudienceReceiveLiveFinish())
                    RewardVideoManager.getInstance().rewardEnabled = false
                } else {//观众退出
                    UserInfoLoader.loadUserInfo(sendUserId, object : UserInfoLoader.UserInfoCallback {
                        override fun onUserInfo(imMemberInfo: V2TIMUserFullInfo) {
                            val liveUserInfo = UserInfoLoader.toLiveUserInfo(imMemberInfo)
                            rootFragment.optionFragment?.businessFragment?.onMemberQuit(liveUserInfo)
                        }

                        override fun onError() {

                        }
                    })
                }
            }

            10003 -> {
                // Same rebuild as 2077, but it is finished by UserJoinMessageCallback instead of
                // SourceTagMessageCallback.
                val msg = JsonUtil.fromJson(param, ChatEntityV630::class.java)
                msg?.senderId = sendUserId
                if (msg?.list?.isNotEmpty() == true) {
                    rootFragment.optionFragment?.businessFragment?.addChatBarrage(msg)
                } else {
                    val items: MutableList<ChatEntityV630ListBean> = ArrayList()
                    val extObj: JSONObject = JSONObject(param)
                    val text = extObj.optString("text")
                    var userNameColor = extObj.optString("user_name_color")
                    var tagList = parseTagList(extObj)
                    if (!tagList.isNullOrEmpty()) {
                        tagList.forEach {
                            ChatEntityV630ListBean().apply {
                                this.kind = "img"
                                this.img_url = it
                                items.add(this)
                            }
                        }
                    }

                    UserInfoLoader.loadUserInfo(sendUserId, UserJoinMessageCallback(extObj, userNameColor, items, text, msg, this))
                }
            }

            10004 -> {//主播离开
                // The host-leave notice is sent only when the host is the sender. The render
                // fragment's leave state, however, is set for any sender unless the cached pk_type
                // is 2.
                if (sendUserId == LiveUserInfoCache.liveParam?.host_id) {
                    rootFragment.optionFragment?.businessFragment?.sendHostLeaveNotice()
                }

                //PK中不响应
                var is_pk = LiveUserInfoCache.liveParam?.live_pk?.pk_type == 2
                if (!is_pk) {
                    rootFragment.renderFragment?.onHostLeave(true)
                }
            }

            10005 -> {//主播回来
                if (sendUserId == LiveUserInfoCache.liveParam?.host_id) {
                    rootFragment.optionFragment?.businessFragment?.sendHostBackNotice()
                }
                // The leave state is cleared for any sender and in any PK state, unlike in 10004.
                rootFragment.renderFragment?.onHostLeave(false)
            }

            12060 -> {
                // Delivered only when the host is the receiver. The flag is true for 12060 and
                // false for 12062, and it is passed to contributionView with the applicant's
                // profile once that profile loads.
                if (LiveUserInfoCache.liveParam?.host_id == receiveId) {
                    UserInfoLoader.loadUserInfo(sendUserId, object : UserInfoLoader.UserInfoCallback {
                        override fun onUserInfo(imMemberInfo: V2TIMUserFullInfo) {
                            val liveUserInfo = UserInfoLoader.toLiveUserInfo(imMemberInfo)
                            rootFragment.optionFragment?.businessFragment?.contributionView?.onMemberApplyOnMai(true, liveUserInfo)
                        }

                        override fun onError() {

                        }
                    })
                }
            }

            12062 -> {
                if (LiveUserInfoCache.liveParam?.host_id == receiveId) {
                    UserInfoLoader.loadUserInfo(sendUserId, object : UserInfoLoader.UserInfoCallback {
                        override fun onUserInfo(imMemberInfo: V2TIMUserFullInfo) {
                            val liveUserInfo = UserInfoLoader.toLiveUserInfo(imMemberInfo)
                            rootFragment.optionFragment?.businessFragment?.contributionView?.onMemberApplyOnMai(false, liveUserInfo)
                        }

                        override fun onError() {

                        }
                    })
                }
            }

            12064, 12066 -> {
                // Both codes show the same refusal to the receiver, with the sender's profile.
                if (LiveUserInfoCache.liveParam?.selfUserId() == receiveId) {
                    UserInfoLoader.loadUserInfo(sendUserId, object : UserInfoLoader.UserInfoCallback {
                        override fun onUserInfo(imMemberInfo: V2TIMUserFullInfo) {
                            val liveUserInfo = UserInfoLoader.toLiveUserInfo(imMemberInfo)
                            rootFragment.optionFragment?.businessFragment?.contributionView?.onMemberRefuseInvite(liveUserInfo)
                        }

                        override fun onError() {

                        }
                    })
                }
            }

            12068 -> {
                if (LiveUserInfoCache.liveParam?.selfUserId() == receiveId) {
                    // The second flag passed to showInviteDialog is true for 12068 and false for
                    // 12069; the first is true in both.
                    rootFragment.optionFragment?.businessFragment?.contributionView?.showInviteDialog(true, true)
                }
            }

            12069 -> {
                if (LiveUserInfoCache.liveParam?.selfUserId() == receiveId) {
                    rootFragment.optionFragment?.businessFragment?.contributionView?.showInviteDialog(true, false)
                }
            }

            12070 -> {
                if (LiveUserInfoCache.liveParam?.selfUserId() == receiveId) {
                    // 12070 turns video on and 12072 turns it off, in each case only on the
                    // receiver's render fragment.
                    rootFragment.renderFragment?.videoEnabled = true
                }
            }

            12072 -> {
                if (LiveUserInfoCache.liveParam?.selfUserId() == receiveId) {
                    rootFragment.renderFragment?.videoEnabled = false
                }
            }

            12074, 12075 -> {
                if (LiveUserInfoCache.liveParam?.selfUserId() == receiveId) {
                    // Both codes hide the invite dialog, and only for the receiver.
                    rootFragment.optionFragment?.businessFragment?.contributionView?.hideInviteDialog()
                }
            }

            12076, 12077 -> {
                if (LiveUserInfoCache.liveParam?.selfUserId() == receiveId) {
                    // Both codes stop rendering, and only for the receiver.
                    rootFragment.renderFragment?.stopRendering()
                }
            }
        }
    }

    /**
     * A "tags" array takes precedence over a single "tag" integer. With neither key, with tag 0,
     * or with a null object, the result is null rather than an empty list. Example:
     * {"tags":["a","b"]} gives ["a","b"], {"tag":7} gives ["7"], and {} gives null.
     */
    private fun parseTagList(extObj: JSONObject?): List<String>? {
        var tagList: List<String>? = null
        if (null != extObj) {
            val tagArray: JSONArray? = extObj.optJSONArray("tags")
            if (tagArray != null) {
                tagList = JsonUtil.fromJsonList(tagArray.toString(), String::class.java)
            } else {
                val tag: Int = extObj.optInt("tag")
                if (tag != 0) {
                    tagList = ArrayList()
                    tagList.add("$tag")
                }
            }
        }
        return tagList
    }

    /**
     * Only logs. It is called from onDestroy.
     */
    private fun destroyIm() {
        LogUtil.d(logTag, "destroyIm")
    }


    /**
     * Forces live_type to 1, then sets roleType to 1 for a host and 4 otherwise. With no cached
     * params it finishes the activity and changes nothing else. The cached watched_count goes up
     * by one when it parses as a Long; for example "41" becomes "42". A non-numeric or null count
     * is left unchanged.
     */
    fun initLiveParam() {
        LiveUserInfoCache.liveParam?.let {
            it.live_type = 1
        }

        if (LiveUserInfoCache.liveParam == null) {
            rootFragment.activity?.finish()
            return
        }

        LogUtil.d(logTag, "iniLiveParam,liveParam=${LiveUserInfoCache.liveParam}")
        LiveUserInfoCache.liveParam?.let {
            it.roleType = if (LiveUserInfoCache.liveParam?.isHost == true) 1 else 4
        }


        LiveUserInfoCache.roomInfo?.let {
            it.watched_count?.toLongOrNull()?.let { count -> it.watched_count = "${count + 1}" }
        }

        LogUtil.d(logTag, "onCreate,liveParam=${LiveUserInfoCache.liveParam}")
    }

    /**
     * Audience members on a mobile network see a tip dialog first. The listener is attached
     * through the activity's networkBroadcast. If the activity is not a BaseActivity, the cast
     * throws and the exception is logged instead of propagating.
     */
    private fun addNetworkBroadcast() {
        LogUtil.d(logTag, "addNetworkBroadcast")
        if (LiveUserInfoCache.liveParam?.isHost != true) {
            if (NetworkUtil.isMobileNetwork()) {
                rootFragment.showNetTipDialog()
            }
        }
        try {
            rootFragment.activity?.let {
                (it as BaseActivity).networkBroadcast.setNetworkListener(networkListener)
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    /**
     * Detaches by setting a null listener on the activity's broadcast. A failure is only logged.
     */
    private fun removeNetworkBroadcast() {
        LogUtil.d(logTag, "removeNetworkBroadcast")
        try {
            rootFragment.activity?.let {
                (it as BaseActivity).networkBroadcast.setNetworkListener(null)
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Runs on the main thread. A LeaveRoomDialog is created, started with onCreate and added as a
     * model before it is shown. The lambda passed to showDialog finishes the live screen, then
     * opens KtvHomeActivity with the event's id (0 when null) and token ("" when null).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventOpenLiveModelViewDialogToKtv(event: EventOpenLiveModelViewDialogToKtv) {
        LogUtil.d(logTag, "onEventOpenLiveModelViewDialogToKtv,event=$event")
        LeaveRoomDialog().apply {
            onCreate()
            this@LiveTrtcRootPresenter.addModel(this)
        }.showDialog(rootFragment.activity) {
            LiveTrtcActivity.finishLive()
            KtvHomeActivity.showActivity(rootFragment.activity, event.id ?: 0, event.token ?: "")
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onImOffLineEvent(event: TencentImSdkOffEvent) {
        LogUtil.d(logTag, "onImOffLineEvent,event=${event}")
        // Off types 1 and 2 choose the toast text. Any other type shows no toast, but every event
        // still exits the live screen and opens the login page.
        when (event.offType) {
            1 -> ToastUtils2.showShortToast("您的设备已被强制下线或在别处登录")
            2 -> ToastUtils2.showShortToast("您的账号信息已过期，请重新登录")
        }

        LiveTrtcActivity.exitLive()
        RegisterAndLoginActivity.showActivity(rootFragment.activity, false, false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(loginEvent: LoginEvent) {
        LogUtil.d(logTag, "onLoginEvent,loginEvent=$loginEvent")
        // After a login, the room is started again through LiveOptionHandler with the cached room
        // id.
        LiveOptionHandler(rootFragment.activity).startLiveDefault(LiveUserInfoCache.liveParam?.room_id)
    }

    /**
     * With isActivityDestroy true and cached params present, the finish page is shown with a
     * snapshot of the cached host and room fields. In every case, finishing is set before finish()
     * so that onDestroy clears the caches.
     */
    fun finishPage(isActivityDestroy: Boolean) {
        if(isActivityDestroy){
            LogUtil.d(logTag, "showFinishPageLiveParamCache.liveParam=${LiveUserInfoCache.liveParam}")

            if (LiveUserInfoCache.liveParam != null) {
                rootFragment.showFinishPage(LiveTrtcFinishPresenter.ParamModel().apply {
                    is_host = LiveUserInfoCache.liveParam?.isHost == true
                    hostAvatar = LiveUserInfoCache.roomInfo?.host_icon_url
                    hostID = LiveUserInfoCache.liveParam?.host_id
                    hostName = LiveUserInfoCache.roomInfo?.host_name
                    logoPath = LiveUserInfoCache.roomInfo?.logo_path
                    logoUrl = LiveUserInfoCache.roomInfo?.logo_url
                    room_diamonds = LiveUserInfoCache.roomInfo?.room_diamonds
                    room_id = LiveUserInfoCache.liveParam?.room_id!!
                    shareUrl = LiveUserInfoCache.roomInfo?.share_url
                    watchCount = LiveUserInfoCache.roomInfo?.watched_count
                    follow_state = LiveUserInfoCache.roomInfo?.follow_state
                })
            }
        }

        finishing = true
        rootFragment.activity?.finish()
    }


    /**
     * Emits the cached room id on the io scheduler and maps it to true. Each callback only logs.
     */
    private fun requestLeaveRoom() {
        LogUtil.d(logTag, "requestLeaveRoom")
        Observable.just(LiveUserInfoCache.liveParam?.room_id)
                .subscribeOn(Schedulers.io())
                .map<Boolean> { _ -> true }
                .subscribe(object : Observer<Boolean> {
                    override fun onSubscribe(d: Disposable) {
                        LogUtil.d(logTag, "onSubscribe")
                    }

                    override fun onNext(t: Boolean) {
                        LogUtil.d(logTag, "onNextt= $t")
                    }

                    override fun onError(e: Throwable) {
                        LogUtil.d(logTag, "onErrorerror= ${e.message}")
                    }

                    override fun onComplete() {
                        LogUtil.d(logTag, "onComplete")
                    }

                })
    }


    /**
     * Wires the IM callback before creating LiveImPresenter. Custom commands are logged on the
     * calling thread and then forwarded to handleImCmd on the UI thread, so every UI call there
     * happens on main. After the group join, the member's name card is set to the current user's
     * name and userID to the IM login user. Failures of that update are only logged.
     */
    private fun initIm() {
        val liveTrtcImPresenterCallBack = LiveTrtcImPresenterCallBack()
        liveTrtcImPresenterCallBack.apply {
            funParseCustomCmdMsg = { sendUserId, action, param, receiveId, showUsers ->
                LogUtil.d(this@LiveTrtcRootPresenter.logTag, "imPresenterCallback,parseCustomCmdMsg,sendUserId=$sendUserId,userAction=$action," +
                        "actionParam=$param,receiveId=$receiveId,showUsers=$showUsers")
                ThreadUtils2.runOnUiThread {
                    handleImCmd(sendUserId, action, param, receiveId, showUsers)
                }
            }

            funAfterJoinGroup = {
                LogUtil.d(this@LiveTrtcRootPresenter.logTag, "imPresenterCallback,afterJoinGroup")
                val roomId = "${LiveUserInfoCache.liveParam?.room_id}"
                //加入群组后设置用户成员信息
                val groupInfo = V2TIMGroupMemberFullInfo().apply {
                    //名称
                    nameCard = "${ServerHandler.getCurrentUser()?.name}"
                    userID = V2TIMManager.getInstance().loginUser

                }
                V2TIMManager.getGroupManager().setGroupMemberInfo(roomId, groupInfo, object : V2TIMCallback {
                    override fun onSuccess() {
                    }

                    override fun onError(code: Int, message: String?) {
                        LogUtil.d(this@LiveTrtcRootPresenter.logTag, "afterJoinGroup,setGroupMemberInfo,onError,code=$code,message=$message")
                    }
                })
            }
        }

        // Created with the role, the living flag and the room id string from the cached params,
        // started with onCreate, and registered with addModel.
        roomPresenter = LiveImPresenter(LiveUserInfoCache.liveParam?.isHost == true,
                LiveUserInfoCache.liveParam?.living == true,
                "${LiveUserInfoCache.liveParam?.room_id}",
                liveTrtcImPresenterCallBack).apply {
            onCreate()

            this@LiveTrtcRootPresenter.addModel(this)
        }
    }

    var lastText = ""

    /**
     * Forwards the command to the IM presenter. If initIm has not run, the command is logged and
     * dropped.
     */
    fun sendCustomCmd(cmd: Int, param: String?, receiveId: String?) {

        LogUtil.d(logTag, "sendCustomCmd,cmd=$cmd,param=$param,receiveId=$receiveId")

        roomPresenter?.sendCustomCmd(cmd, param, receiveId)
    }

    /**
     * Sends the quit request with hostId, which onCreate sets. The result and errors are only
     * logged, and the Disposable is not passed to addSubscribe.
     */
    fun viewerQuitRequest() {
        LogUtil.d(logTag, "viewerQuitRequest")
        ApiClient.getInstance().orCreateApiService.quitLiveRoom(hostId).compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<BaseResponse<EmptyResponse>> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: BaseResponse<EmptyResponse>) {
                        LogUtil.d(logTag, "viewerQuitRequest,onNext,t=$t")
                    }

                    override fun onError(e: Throwable) {

                        e.printStackTrace()
                        LogUtil.d(logTag, "viewerQuitRequest,onError,error=${e.message}")
                    }

                    override fun onComplete() {

                    }

                })


    }

    /**
     * initLiveParam runs first, so roleType, live_type and the watch count are set before the rest
     * of this method reads the cache. The IM connection is not started here. Audience joins are
     * reported with the host id and follow state; hosts are not reported.
     */
    override fun onCreate() {
        super.onCreate()
        LogUtil.d(logTag, "onCreate")

        initLiveParam()

        addNetworkBroadcast()



        hostId = LiveUserInfoCache.liveParam?.host_id

        if (LiveUserInfoCache.liveParam?.isHost != true) {
            LiveStatsReporter.reportAudienceJoin(LiveUserInfoCache.liveParam?.host_id, LiveUserInfoCache.roomInfo?.follow_state )
        }
    }


    /**
     * The destroyed flag lets the body run once. Hosts send the leave request and report the
     * close; everyone else sends viewerQuitRequest.
     */
    override fun onDestroy() {
        LogUtil.d(logTag, "onDestroy")
        if (destroyed) return
        super.onDestroy()
        removeNetworkBroadcast()
        destroyIm()

        if (LiveUserInfoCache.liveParam?.isHost == true) {
            requestLeaveRoom()
            LiveStatsReporter.reportHostClose()
        } else {
            viewerQuitRequest()
        }

        // The shared room and lottery caches are cleared only after finishPage.
        if (finishing) {
            LiveUserInfoCache.liveParam = null
            LiveUserInfoCache.roomInfo = null
            LotteryCache.hatLotteryBean = null
            LotteryCache.eggLotteryBean = null
            LiveUserInfoCache.videoItems = null
        }

        // When the params survive, because finishing was false, a non-host's cached room_id is
        // reset to 0.
        if (LiveUserInfoCache.liveParam?.isHost != true) {
            LiveUserInfoCache.liveParam?.let {
                it.room_id = 0
            }
        }

        destroyed = true
    }

}
