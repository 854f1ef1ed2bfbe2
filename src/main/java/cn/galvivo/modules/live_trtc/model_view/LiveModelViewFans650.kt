/*
 * Drives the fan-club entry point of a live room: one icon whose picture and click action follow
 * the cached room state, and a set of dialogs for the host and for viewers. updateFansImage reads
 * LiveUserInfoCache to choose the icon and its handler, and the handlers fetch host or viewer fan
 * data from the API and open the matching dialog. Each dialog model is built once on first use,
 * wired to this class's methods or to the CallbackHolder's lambdas, and registered with addModel;
 * later calls only refresh its data and show it again. Joining or quitting writes
 * community_fans_status into the shared cache, redraws the icon and reloads the viewer data, and
 * every request's Disposable goes to addSubscribe.
 */
package cn.galvivo.modules.live_trtc.model_view

import analytics2.StatUtil
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import api.ApiClient
import app.base.mvp.BaseViewModel
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.live_trtc.bean.LiveDialogBean
import cn.galvivo.modules.live_trtc.bean.LiveV650FansHost
import cn.galvivo.modules.live_trtc.bean.LiveV650FansViewerAudienceInfoTaskInfoBean
import cn.galvivo.modules.live_trtc.bean.LiveV650FansViewerData
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.ui.dialog.LiveConsumeRemindDialog
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity
import cn.galvivo.modules.main.ui.activity.DiamondGoodsActivity
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.network.stat.KeyValueEvent
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.ActivityUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * The click handlers keep a View parameter to fit the setOnClickListener lambda but never read it,
 * which this suppression covers.
 */
@Suppress("UNUSED_PARAMETER")
class LiveModelViewFans650(
    param: CallbackHolder
) : BaseViewModel() {

    /**
     * Source of the activity, the root view and the outward callbacks; every dialog below takes
     * its activity from here, and several forward this holder's lambdas rather than handling the
     * event here.
     */
    private val params = param
    private val tag = LiveModelViewFans650::class.java.simpleName

    /**
     * Each dialog field below stays null until its show method first runs; that method creates it,
     * calls onCreate and registers it with addModel, and later calls reuse the same instance.
     */
    private var weekRank: LiveModelViewFansV650WeekRank? = null
    /**
     * Stays null until initView finds fans_image in params.view; updateFansImage uses safe calls,
     * so before that it only fires its stat event.
     */
    var fansImage: ImageView? = null
    private var mainDialog: LiveModelViewFans650Main? = null
    private var hostEdit: NameEditDialog? = null
    private var hostMembers: LiveModelViewFansV650HostMembers? = null
    private var hostMembersAdd: LiveModelViewFansV650HostMembersAdd? = null
    private var hostMembersSilence: LiveModelViewFansV650HostMembersSilence? = null
    private var viewerNotJoined: LiveModelViewFansV650ViewerJoinUn? = null
    private var viewerJoined: LiveModelViewFansV650ViewerJoinOn? = null
    private var viewerMembers: LiveModelViewFansV650ViewerMembers? = null
    private var viewerPrivilege: LiveModelViewFansV650ViewerPrivilege? = null
    private var viewerQuit: FansViewerDialog? = null

    /**
     * Host path: loading host fan data opens the host main dialog on success, and stat event
     * 65007001 records the click with the user and room ids.
     */
    private fun onHostFansClick(view: View) {
        loadHostFans()
        val map = mutableMapOf<String, String>()
        map["current_user_id"] = "${ServerHandler.getCurrentUserId()}"
        map["room_id"] = "${LiveUserInfoCache.liveParam?.room_id}"
        StatUtil.onEvent(65007001, map)
    }

    /**
     * Bound while the viewer does not follow the host; the follow action itself is left to the
     * holder's onCancel callback.
     */
    private fun onFollowClick(view: View) {
        StatUtil.trackKeyValueEvent(
            "live_detail_anchor_status_click",
            KeyValueEvent("anchor_id", LiveUserInfoCache.liveParam?.host_id),
            KeyValueEvent("status", "follow"))
        params.onCancel?.invoke()
    }

    /**
     * Viewer path once following: reloads fan data, which opens the joined or not-joined dialog,
     * and logs the status held before the reload, since the request finishes later.
     */
    private fun onFansStatusClick(view: View) {
        loadViewerFans()
        when (LiveUserInfoCache.roomInfo?.community_fans_status) {
            1 -> StatUtil.trackKeyValueEvent(
                "live_detail_anchor_status_click",
                KeyValueEvent("anchor_id", LiveUserInfoCache.liveParam?.host_id),
                KeyValueEvent("status", "fans"))
            2 -> StatUtil.trackKeyValueEvent(
                "live_detail_anchor_status_click",
                KeyValueEvent("anchor_id", LiveUserInfoCache.liveParam?.host_id),
                KeyValueEvent("status", "fans_disabled"))
            else -> StatUtil.trackKeyValueEvent(
                "live_detail_anchor_status_click",
                KeyValueEvent("anchor_id", LiveUserInfoCache.liveParam?.host_id),
                KeyValueEvent("status", "join"))
        }
    }

    /**
     * Same branching as the icon's click handlers, for callers outside this class: follow_state 0
     * goes to the follow callback, while any other value, or a null roomInfo, loads viewer fans
     * and logs fans, fans_disabled or join from the cached status.
     */
    fun handleAnchorStatusClick() {
        val roomInfo = LiveUserInfoCache.roomInfo
        if (roomInfo?.follow_state == 0) {
            StatUtil.trackKeyValueEvent(
                "live_detail_anchor_status_click",
                KeyValueEvent("anchor_id", LiveUserInfoCache.liveParam?.host_id),
                KeyValueEvent("status", "follow"))
            params.onCancel?.invoke()
        } else {
            loadViewerFans()
            when (LiveUserInfoCache.roomInfo?.community_fans_status) {
                1 -> StatUtil.trackKeyValueEvent(
                    "live_detail_anchor_status_click",
                    KeyValueEvent("anchor_id", LiveUserInfoCache.liveParam?.host_id),
                    KeyValueEvent("status", "fans"))
                2 -> StatUtil.trackKeyValueEvent(
                    "live_detail_anchor_status_click",
                    KeyValueEvent("anchor_id", LiveUserInfoCache.liveParam?.host_id),
                    KeyValueEvent("status", "fans_disabled"))
                else -> StatUtil.trackKeyValueEvent(
                    "live_detail_anchor_status_click",
                    KeyValueEvent("anchor_id", LiveUserInfoCache.liveParam?.host_id),
                    KeyValueEvent("status", "join"))
            }
        }
    }

    /**
     * Logged-out users are sent to the login screen instead. A reply counts as success only with
     * state 200 and non-null data; any other reply or an error shows a toast, with "server error"
     * when msg is null.
     */
    fun loadHostFans() {
        LogUtil.d(tag, "getHostFansData")
        if (!ServerHandler.isLoggedIn()) {
            RegisterAndLoginActivity.showActivity(params.activity, false, false)
        } else {
            ApiClient.getInstance().getOrCreateApiService().getFansAnchorInfo().compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<BaseResponse<LiveV650FansHost>> {
                    override fun onSubscribe(d: Disposable) { addSubscribe(d) }
                    override fun onNext(bean: BaseResponse<LiveV650FansHost>) {
                        if (bean.state == 200 && bean.data != null) { showHostMainDialog(bean.data!!) }
                        else { ToastUtils2.show(bean.msg ?: "server error") }
                    }
                    override fun onError(e: Throwable) { ToastUtils2.show("server error") }
                    override fun onComplete() {}
                })
        }
    }

    fun getTag(): String = tag

    /**
     * Unlike loadHostFans, a logged-out user only triggers the holder's onClose callback. The host
     * id comes from the cached live param, falling back to an empty string when none is cached.
     */
    fun loadViewerFans() {
        LogUtil.d(tag, "getViewerFansData")
        if (!ServerHandler.isLoggedIn()) {
            params.onClose?.invoke()
        } else {
            ApiClient.getInstance().getOrCreateApiService().getFansAudienceInfo(LiveUserInfoCache.liveParam?.host_id ?: "")
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<BaseResponse<LiveV650FansViewerData>> {
                    override fun onSubscribe(d: Disposable) { addSubscribe(d) }
                    override fun onNext(bean: BaseResponse<LiveV650FansViewerData>) {
                        if (bean.state == 200 && bean.data != null) {
                            // 0: not joined, 1: joined, 2: joined but silenced
                            if (bean.data!!.joined == true) {
                                // joined true with silent true gives 2; joined true with silent
                                // false or null gives 1; any joined value other than true gives 0.
                                if (bean.data!!.silent == true) LiveUserInfoCache.roomInfo?.community_fans_status = 2
                                else LiveUserInfoCache.roomInfo?.community_fans_status = 1
                            } else LiveUserInfoCache.roomInfo?.community_fans_status = 0
                            // The icon is redrawn from the new status before the dialog opens, so
                            // both show the same state.
                            updateFansImage()
                            showViewerDialog(bean.data!!)
                        } else ToastUtils2.show(bean.msg ?: "server error")
                    }
                    override fun onError(e: Throwable) { ToastUtils2.show("server error") }
                    override fun onComplete() {}
                })
        }
    }

    /**
     * Marks the viewer as joined at once so the icon changes, closes every viewer dialog, then
     * reloads so the joined dialog opens with fresh server data.
     */
    private fun handleViewerJoinSuccess() {
        LogUtil.d(tag, "onViewerJoinSuccess")
        LiveUserInfoCache.roomInfo?.community_fans_status = 1
        updateFansImage()
        viewerNotJoined?.dismissDialog()
        viewerJoined?.dismissDialog()
        viewerPrivilege?.dismissDialog()
        viewerMembers?.dismissDialog()
        viewerQuit?.dismissDialog()
        loadViewerFans()
    }

    /**
     * Mirror of the join handler: status 0, icon redrawn, viewer dialogs closed, then the reload
     * opens the not-joined dialog.
     */
    private fun handleViewerQuitSuccess() {
        LogUtil.d(tag, "onViewerQuitSuccess")
        LiveUserInfoCache.roomInfo?.community_fans_status  = 0
        updateFansImage()
        viewerNotJoined?.dismissDialog()
        viewerJoined?.dismissDialog()
        viewerPrivilege?.dismissDialog()
        viewerMembers?.dismissDialog()
        viewerQuit?.dismissDialog()
        loadViewerFans()
    }

    private fun onViewerTaskClick(task: LiveV650FansViewerAudienceInfoTaskInfoBean, position: Int) {
        LogUtil.d(tag, "onViewerTaskClick,task=$task,position=$position")
        // Only three action types call out; watch and unknown types go straight to the stat event.
        // send_fans_gift passes the task's action_id to onCountSelected.
        when (task.action_type) {
            "watch" -> {}
            "send_message" -> params.onRetry?.invoke()
            "send_gift" -> params.onConfirm?.invoke()
            "send_fans_gift" -> params.onCountSelected?.invoke(task.action_id)
        }
        val map = mutableMapOf<String, String>()
        map["current_user_id"] = "${ServerHandler.getCurrentUserId()}"
        map["room_id"] = "${LiveUserInfoCache.liveParam?.room_id}"
        // Stat type for event 65020010: send_fans_gift 1, watch 2, send_gift 3, send_message 4,
        // and any other action type also counts as 2.
        map["type"] = "${
            when (task.action_type) {
                "watch" -> 2
                "send_message" -> 4
                "send_gift" -> 3
                "send_fans_gift" -> 1
                else -> 2
            }
        }"
        StatUtil.onEvent(65020010, map)
    }

    fun openRecharge() {
        LogUtil.d(tag, "recharge")
        // Returns without effect unless ActivityUtils reports the held activity alive.
        if (!ActivityUtils.isActivityAlive(params.activity)) return;
        DiamondGoodsActivity.showActivity(params.activity!!, "live_diamond")
    }

    /**
     * Reached from a 203 join reply and from viewer dialog callbacks; confirming opens the
     * recharge screen, cancelling does nothing.
     */
    private fun showChargeDialog() {
        LogUtil.d(tag, "showChargeDialog")
        if (!ActivityUtils.isActivityAlive(params.activity)) return;
        val dialog = CommonDialog(params.activity)
        dialog.message = "当前余额不足，是否去充值？"
        dialog.title = MyApplication.getToString(R.string.close)
        dialog.cancelText = MyApplication.getToString(R.string.cancel)
        dialog.confirmText = MyApplication.getToString(R.string.ok)
        dialog.setCancelable(false)
        dialog.listener = object : CommonDialog.ActionListener {
            override fun onCancel() {}
            override fun onConfirm() { openRecharge() }
        }
        dialog.show()
    }

    /**
     * Quitting needs this confirmation; only the confirm button sends the request, with the viewer
     * data the quit dialog passed in.
     */
    private fun showConfirmViewerQuit(bean: LiveV650FansViewerData?) {
        LogUtil.d(tag, "showConfirmViewerQuit")
        if (!ActivityUtils.isActivityAlive(params.activity)) return;
        val dialog = CommonDialog(params.activity)
        dialog.message = "退出当前主播粉丝团所属陪伴值和权益将重置"
        dialog.cancelText = "取消"
        dialog.confirmText = "确定"
        dialog.setCancelable(false)
        dialog.listener = object : CommonDialog.ActionListener {
            override fun onCancel() {}
            override fun onConfirm() { viewerQuit(bean) }
        }
        dialog.show()
    }

    /**
     * Copies the server's dialog fields into a LiveDialogBean for LiveConsumeRemindDialog; nothing
     * is shown when no activity is held.
     */
    fun showLiveConsumeRemindDialog(dialogBean: EmptyResponse.LiveDialogBean) {
        val bean = LiveDialogBean()
        bean.type = dialogBean.type
        bean.icon = dialogBean.icon
        bean.title = dialogBean.title
        bean.content = dialogBean.content
        bean.button = dialogBean.button
        bean.route = dialogBean.route
        val dialog = params.activity?.let { LiveConsumeRemindDialog(it) }
        dialog?.showDialog(bean)
    }

    /**
     * Opens the name edit dialog and closes the main dialog. Its onAction writes the new name into
     * the main dialog's host, sets name_status to 0 and redraws it; its onFollowed callback
     * reopens the main dialog.
     */
    private fun showHostEdit(host: LiveV650FansHost?) {
        LogUtil.d(tag, "showHostEdit,data=$host")
        if (hostEdit?.isInitialized() != true) {
            hostEdit = NameEditDialog(FansHostConfig().apply {
                activity = params.activity
                this.host = host
                onAction = { name ->
                    mainDialog?.param?.host?.name = name
                    mainDialog?.param?.host?.name_status = 0
                    mainDialog?.setDialogViews()
                }
                onFollowed = { mainDialog?.showDialog() }
            }).apply { onCreate(); this@LiveModelViewFans650.addModel(this) }
        }
        // The host is set again on each call because the same instance is reused for later
        // requests.
        hostEdit?.dialogParam?.host = host
        hostEdit?.showDialog()
        mainDialog?.dismissDialog()
    }

    /**
     * Root of the host dialogs: its callbacks open the week rank, the name edit and three member
     * dialogs, each receiving the host.
     */
    private fun showHostMainDialog(host: LiveV650FansHost) {
        LogUtil.d(tag, "showHostMainDialog,data=$host")
        if (mainDialog?.isInitialized() != true) {
            mainDialog = LiveModelViewFans650Main(LiveV650FansHostParams().apply {
                activity = params.activity
                this.host = host
                onExtraMapCallback = ::showRank
                onItemClick = ::showHostEdit
                onFollowClick = ::showHostMemberList
                onAvatarClick = ::showHostMemberListAnd
                onReportClick = ::showHostMemberListSilence
            }).apply { onCreate(); this@LiveModelViewFans650.addModel(this) }
        }
        mainDialog?.param?.host = host
        mainDialog?.showDialog()
    }

    /**
     * Forwards its events to the holder's onSelectedItem and onNameSubmit; its onClose callback
     * dismisses the main dialog.
     */
    private fun showHostMemberList(host: LiveV650FansHost?) {
        LogUtil.d(tag, "showHostMemberList,data=$host")
        if (hostMembers?.isInitialized() != true) {
            hostMembers = LiveModelViewFansV650HostMembers(FansHostConfig2().apply {
                activity = params.activity
                this.host = host
                onSubmit = params.onSelectedItem
                onSelect = params.onNameSubmit
                onClose = { mainDialog?.dismissDialog() }
            }).apply { onCreate(); this@LiveModelViewFans650.addModel(this) }
        }
        hostMembers?.param?.host = host
        hostMembers?.showDialog()
    }

    /**
     * Same reuse pattern; its callback forwards to onNameSubmit and its onDismiss closes the main
     * dialog.
     */
    private fun showHostMemberListAnd(host: LiveV650FansHost?) {
        LogUtil.d(tag, "showHostMemberListAnd,data=$host")
        if (hostMembersAdd?.isInitialized() != true) {
            hostMembersAdd = LiveModelViewFansV650HostMembersAdd(FansHostParams().apply {
                activity = params.activity
                this.host = host
                callback = params.onNameSubmit
                onDismiss = { mainDialog?.dismissDialog() }
            }).apply { onCreate(); this@LiveModelViewFans650.addModel(this) }
        }
        hostMembersAdd?.param?.host = host
        hostMembersAdd?.showDialog()
    }

    /**
     * Same reuse pattern; its two callbacks forward to onSelectedItem and onNameSubmit, and its
     * onDismiss closes the main dialog.
     */
    private fun showHostMemberListSilence(host: LiveV650FansHost?) {
        LogUtil.d(tag, "showHostMemberListSilence,data=$host")
        if (hostMembersSilence?.isInitialized() != true) {
            hostMembersSilence = LiveModelViewFansV650HostMembersSilence(LiveV650FansHostActionParams().apply {
                activity = params.activity
                this.host = host
                onTripleStringCallback = params.onSelectedItem
                onStringCallback = params.onNameSubmit
                onDismiss = { mainDialog?.dismissDialog() }
            }).apply { onCreate(); this@LiveModelViewFans650.addModel(this) }
        }
        hostMembersSilence?.dialogParam?.host = host
        hostMembersSilence?.showDialog()
    }

    /**
     * Picks icon and click handler by priority: the host always gets the fans-on icon; a viewer
     * with follow_state 0 gets the follow icon; otherwise the fan status chooses on for 1,
     * silenced for 2, off for anything else including null. Example: follow_state 1 with status 2
     * gives ic_live_fans_unsound and onFansStatusClick.
     */
    fun updateFansImage() {
        LogUtil.d(tag, "showIvFansImageByState")
        val isFans = LiveUserInfoCache.liveParam?.isHost == true
        val isFollow = LiveUserInfoCache.roomInfo?.follow_state == 0
        val d = when {
            isFans -> {
                fansImage?.setOnClickListener { onHostFansClick(it) }
                ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.ic_live_fans_on)
            }
            isFollow -> {
                fansImage?.setOnClickListener { onFollowClick(it) }
                ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.ic_live_follow)
            }
            else -> {
                fansImage?.setOnClickListener { onFansStatusClick(it) }
                when (LiveUserInfoCache.roomInfo?.community_fans_status) {
                    1 -> ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.ic_live_fans_on)
                    2 -> ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.ic_live_fans_unsound)
                    else -> ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.ic_live_fans_off)
                }
            }
        }
        // The image is replaced only when the drawable resolved.
        d?.let { fansImage?.setImageDrawable(d) }
        val map = mutableMapOf<String, String>()
        map["current_user_id"] = "${ServerHandler.getCurrentUserId()}"
        map["room_id"] = "${LiveUserInfoCache.liveParam?.room_id}"
        // Stat type for event 65020001 comes from the fan status alone, even for the host or a
        // non-follower: status 1 gives 2, status 2 gives 3, anything else gives 1.
        map["type"] = "${
            when (LiveUserInfoCache.roomInfo?.community_fans_status) {
                1 -> 2
                2 -> 3
                else -> 1
            }
        }"
        StatUtil.onEvent(65020001, map)
    }

    override fun initView() {
        super.initView()
        LogUtil.d(tag, "onCreate")
        // Only looks up the icon view; nothing is drawn until updateFansImage runs.
        fansImage = params.view?.findViewById(R.id.fans_image)
    }

    /**
     * Rank dialog shared by host and viewer flows; selections go to onTextChanged, and its
     * onDismiss closes the main dialog and both viewer join dialogs. The introduce map is
     * reapplied on every call.
     */
    private fun showRank(introduce: Map<*, *>?) {
        LogUtil.d(tag, "showRank,introduce=$introduce")
        if (weekRank?.isInitialized() != true) {
            weekRank = LiveModelViewFansV650WeekRank(LiveDialogArgs().apply {
                params = introduce
                // The qualified this is needed because LiveDialogArgs has its own params property,
                // set on the line above.
                activity = this@LiveModelViewFans650.params.activity
                onSelect = this@LiveModelViewFans650.params.onTextChanged
                onDismiss = {
                    mainDialog?.dismissDialog()
                    viewerJoined?.dismissDialog()
                    viewerNotJoined?.dismissDialog()
                }
            }).apply { onCreate(); this@LiveModelViewFans650.addModel(this) }
        }
        weekRank?.param?.params = introduce
        weekRank?.showDialog()
    }

    /**
     * joined true selects the joined dialog; false or null selects the not-joined one, whose
     * follow callback sends the join request. Each keeps its own instance, so a status change
     * swaps which one appears.
     */
    private fun showViewerDialog(data: LiveV650FansViewerData) {
        LogUtil.d(tag, "showViewerDialog,data=$data")
        if (data.joined == true) {
            if (viewerJoined?.isInitialized() != true) {
                viewerJoined =
                    LiveModelViewFansV650ViewerJoinOn(FansViewerCallbacks().apply {
                        activity = params.activity
                        this.data = data
                        mapCallback = ::showRank
                        taskCallback = ::onViewerTaskClick
                        dataCallback = ::showViewerMemberList
                        closeCallback = ::showViewerPrivilege
                    }).apply { onCreate(); this@LiveModelViewFans650.addModel(this) }
            }
            viewerJoined?.getParam()?.data = data
            viewerJoined?.showDialog()
        } else {
            if (viewerNotJoined?.isInitialized() != true) {
                viewerNotJoined =
                    LiveModelViewFansV650ViewerJoinUn(FansViewerConfig().apply {
                        activity = params.activity
                        fansViewerData = data
                        onDismiss = ::showChargeDialog
                        onViewerClick = ::showViewerMemberList
                        onFollowClick = ::viewerJoin
                    }).apply { onCreate(); this@LiveModelViewFans650.addModel(this) }
            }
            viewerNotJoined?.param?.fansViewerData = data
            viewerNotJoined?.showDialog()
        }
    }

    /**
     * The member list can join directly through viewerJoin and open the charge dialog; its close
     * callback dismisses both join dialogs.
     */
    private fun showViewerMemberList(data: LiveV650FansViewerData?) {
        LogUtil.d(tag, "showViewerMemberList,data=$data")
        if (viewerMembers?.isInitialized() != true) {
            viewerMembers =
                LiveModelViewFansV650ViewerMembers(FansViewerConfig2().apply {
                    activity = params.activity
                    viewerData = data
                    onError = params.onNameSubmit
                    onRetry = ::showChargeDialog
                    onItemClick = ::viewerJoin
                    onClose = {
                        viewerNotJoined?.dismissDialog()
                        viewerJoined?.dismissDialog()
                    }
                }).apply { onCreate(); this@LiveModelViewFans650.addModel(this) }
        }
        viewerMembers?.param?.viewerData = data
        viewerMembers?.showDialog()
    }

    override fun onCreateWithBundle(bundle: Bundle?) {
        super.onCreateWithBundle(bundle)
        LogUtil.d(tag, "onCreate")
        // First drawing of the icon and its click handler once the model is created.
        updateFansImage()
    }

    /**
     * Leads on to the quit dialog through onDataChanged; its onDismiss closes the joined dialog.
     */
    private fun showViewerPrivilege(data: LiveV650FansViewerData?) {
        LogUtil.d(tag, "showViewerPrivilege,data=$data")
        if (viewerPrivilege?.isInitialized() != true) {
            viewerPrivilege =
                LiveModelViewFansV650ViewerPrivilege(LiveV650FansViewerParams().apply {
                    activity = params.activity
                    this.data = data
                    onDataChanged = ::showViewerQuit
                    onDismiss = { viewerJoined?.dismissDialog() }
                }).apply { onCreate(); this@LiveModelViewFans650.addModel(this) }
        }
        viewerPrivilege?.getParam()?.data = data
        viewerPrivilege?.showDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(tag, "onDestroy")
    }

    private fun showViewerQuit(data: LiveV650FansViewerData?) {
        LogUtil.d(tag, "showViewerQuit,data=$data")
        if (viewerQuit?.isInitialized() != true) {
            // Passing showConfirmViewerQuit makes quitting a two-step flow: this dialog, then the
            // confirm dialog.
            viewerQuit = FansViewerDialog(params.activity, data, ::showConfirmViewerQuit).apply { onCreate(); this@LiveModelViewFans650.addModel(this) }
        }
        viewerQuit?.viewerData = data
        viewerQuit?.showDialog()
    }

    private fun viewerJoin(data: LiveV650FansViewerData?) {
        LogUtil.d(tag, "viewerJoin")
        // Sends the anchor id from the viewer data as a string; the reply decides between success,
        // recharge and an error toast.
        ApiClient.getInstance().getOrCreateApiService()
            .joinLiveFans("${data?.anchor_info?.id}")
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<EmptyResponse>> {
                override fun onSubscribe(d: Disposable) { addSubscribe(d) }
                override fun onNext(t: BaseResponse<EmptyResponse>) {
                    LogUtil.d(tag, "join,onNext,t=$t")
                    when (t.state) {
                        200 -> {
                            // A success message is shown only when the server sent a non-empty
                            // one.
                            if (ValidationUtils.isStringNotEmpty(t.msg)) ToastUtils2.show(t.msg)
                            t.data?.dialog?.let {
                                showLiveConsumeRemindDialog(it)
                                // an "interrupt" dialog stops the join flow
                                if ("interrupt".equals(it.type)) return
                            }
                            handleViewerJoinSuccess()
                        }
                        // not enough balance
                        203 -> showChargeDialog()
                        else -> ToastUtils2.show(t.msg ?: "server error")
                    }
                }
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    ToastUtils2.show("server error")
                }
                override fun onComplete() {}
            })
    }

    private fun viewerQuit(data: LiveV650FansViewerData?) {
        LogUtil.d(tag, "viewerQuit")
        // Sent only after confirmation; state 200 shows msg or a fallback success text, then
        // resets the local status through handleViewerQuitSuccess.
        ApiClient.getInstance().getOrCreateApiService().quitLiveFans("${data?.anchor_info?.id}").compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<EmptyResponse>> {
                override fun onSubscribe(d: Disposable) { addSubscribe(d) }
                override fun onNext(t: BaseResponse<EmptyResponse>) {
                    LogUtil.d(tag, "join,onNext,t=$t")
                    if (t.state == 200) {
                        ToastUtils2.show(t.msg ?: "退出成功")
                        handleViewerQuitSuccess()
                    } else ToastUtils2.show(t.msg ?: "server error")
                }
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    ToastUtils2.show("server error")
                }
                override fun onComplete() {}
            })
    }
}
