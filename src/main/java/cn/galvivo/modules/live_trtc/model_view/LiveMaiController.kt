/*
 * Keeps one link-mic state item per live-room member and drives both the host's and the audience's
 * link-mic flows from it. The host side pages members from ServerApi into maiStateItems, moves
 * items between apply, connecting, on-mic and STATUS_NOT_MAI as applications, invites, agreements
 * and link-list updates arrive, and pushes every change to maiDialog and the apply-count badge.
 * Items report back through maiStateCallback, which resets them and, for pending connections,
 * reports the outcome. The audience side checks limits against linkList, the latest list given to
 * onMaiLinkChange. Permission prompts and dialogs decide the outcome, and results leave only
 * through the listener's lambdas.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.live_trtc.bean.LiveParamLinkStatusItem
import cn.galvivo.modules.live_trtc.bean.LiveUserInfo
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.presenter.TextQueuePresenter
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity
import cn.galvivo.net.ServerApi
import cn.galvivo.net.ServerHandler
import cn.galvivo.permission.PermissionHelper
import cn.galvivo.permission.bean.PermissionBean
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.util.DialogUtils
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.ToastUtils2
import cn.galvivo.utilcode.util.ActivityUtils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import java.util.concurrent.CopyOnWriteArrayList

import app.base.mvp.BaseViewModel
import util.GlobalContext

/**
 * 上麦相关ViewModel
 */
class LiveMaiController(
    val activity: Activity?,
    val rootView: View,
    val roomId: String,
    val hostId: String,
    val selfUserId: String,
    val isHost: Boolean,
    val listener: LiveV650CallbackHolder?,
) : BaseViewModel() {
    val logTag = javaClass.simpleName

    /**
     * Holds the invite prompt currently on screen, so showInviteDialog can dismiss it before
     * opening another and onDestroy can hide it.
     */
    var inviteDialog: CommonDialog? = null
    /**
     * Created in onCreateWithBundle; every change to the member list is pushed to it through
     * refreshUserList or refreshOnLineUserList.
     */
    var maiDialog: LiveModelViewHostMaiDialog? = null

    /**
     * These three views are filled by initView from rootView and stay null before that, so each
     * use goes through a safe call and does nothing while they are unset.
     */
    var maiEntryView: View? = null
    var maiEntryTextView: TextView? = null
    var applyBadge: TextView? = null

    /**
     * Exists only for the host; refreshApplyCount clears its queue whenever no application is
     * pending.
     */
    var presenter: TextQueuePresenter? = null

    /**
     * One item per member, matched by user id, with maiState as a string: STATUS_NOT_MAI,
     * apply_up_audio_mai or apply_up_video_mai, connecting_audio or connecting_video, and
     * on_audio_maiing or on_video_maiing. It is a CopyOnWriteArrayList because
     * MemberMaiStateFunction reads it on a background thread while the main thread changes it, and
     * iterating a snapshot cannot throw ConcurrentModificationException.
     */
    private var maiStateItems: MutableList<LiveMaiStateItem>? = CopyOnWriteArrayList()
    /**
     * Null until onMaiLinkChange is first called; until then isLinkUser is false for every user
     * and the audience limit checks count zero links.
     */
    private var linkList: List<LiveParamLinkStatusItem>? = null
    /**
     * True while a page request is running. It blocks only requests with start above 0, so a
     * first-page refresh always proceeds.
     */
    private var loading = false


    /**
     * Both roles compute the badge and load the first page. Click listeners are attached only if
     * initView has already filled the entry views; otherwise the safe calls skip them silently.
     */
    override fun onCreateWithBundle(savedInstanceState: Bundle?) {
        super.onCreateWithBundle(savedInstanceState)
        LogUtil.d(logTag, "onCreate")

        maiDialog = LiveModelViewHostMaiDialog()
        maiDialog?.init()
        addModel(maiDialog)

        if (isHost) {
            // A click opens the dialog from the cached list and, in the same step, reloads the
            // first page so the dialog is refreshed when the result arrives.
            maiEntryView?.setOnClickListener {
                showOnMaiDialog()
                loadMember(roomId, 0)
            }
            maiEntryTextView?.setOnClickListener {
                showOnMaiDialog()
                loadMember(roomId, 0)
            }
            presenter = TextQueuePresenter(maiEntryTextView)

            addModel(presenter)
        }

        refreshApplyCount()
        loadMember(roomId, 0)
    }

    /**
     * Maps the dialog's events onto this controller: a refresh reloads page 0, a mic toggle goes
     * to onThirdResult, an action on an applicant goes to hostAgreeMai, a user tap goes to
     * onTextResult, a selection opens the invite confirm, and a removal reloads.
     */
    fun showOnMaiDialog() {
        LogUtil.d(logTag, "showOnMaiDialog")
        if (!ActivityUtils.isActivityAlive(activity)) return
        activity?.let {
            maiDialog?.showDialog(it, roomId, hostId, object : LiveModelViewHostMaiDialog.MaiDialogCallback {
                override fun onRefreshRequested() {
                    loadMember(roomId, 0)
                }

                override fun onMaiToggle(state: Boolean, userId: String) {
                    listener?.onThirdResult?.invoke(state, userId)
                }

                override fun onMaiAction(position: Int, item: LiveMaiStateItem) {
                    hostAgreeMai(position, item)
                }

                override fun onUserClick(userId: String) {
                    listener?.onTextResult?.invoke(userId)
                }

                override fun onItemSelected(position: Int, item: LiveMaiStateItem) {
                    showMaiInviteConfirm(position, item)
                }

                override fun onItemRemove(position: Int) {
                    // The position is passed as the paging offset, so a removal at a position
                    // above 0 is ignored while another load is running.
                    loadMember(roomId, position)
                }

            })
        }
        // Fills the dialog from the cached list right away, before the reload started by the entry
        // click returns.
        maiDialog?.refreshUserList(maiStateItems)
        refreshApplyCount()
        // Hides the badge after refreshApplyCount may just have shown it; the count reappears on
        // the next refreshApplyCount.
        applyBadge?.visibility = View.GONE
    }

    /**
     * 加载直播间成员
     */
    @SuppressLint("CheckResult")
    fun loadMember(roomId: String?, start: Int) {
        // The server call runs inside the map step. The subscription goes through
        // RxSchedulers.ioToMainTransformer, and the observer merges the page into maiStateItems
        // and refreshes the views. A null roomId returns before the loading flag is touched.
        LogUtil.d(logTag, "loadMember,start=$start,roomId=$roomId")
        roomId ?: return
        if (start > 0 && loading) return
        loading = true
        Observable.just(0)
            .map(MemberMaiStateFunction(roomId, start, this))
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<List<LiveMaiStateItem>> {
                override fun onSubscribe(d: Disposable) {
                    LogUtil.d(logTag, "loadMember,onSubscribe")
                    // Registering the disposable with the base view model ties this request to the
                    // model's lifecycle.
                    addSubscribe(d)
                }

                override fun onNext(data: List<LiveMaiStateItem>) {
                    LogUtil.d(logTag, "loadMember,onNext,data=$data")
                    loading = false
                    // Page 0 replaces the list and later pages append. For example, start 0
                    // returning 20 members leaves 20 items, and start 20 then adds the next page
                    // after them. The cleared items are not lost: getUserMaiState already returned
                    // the matching cached instances, with their states, inside data.
                    if (start == 0) {
                        maiStateItems?.clear()
                    }
                    maiStateItems?.addAll(data)
                    LogUtil.d(logTag, "loadLiveMember,onLineUserMaiItemList=$maiStateItems")
                    maiDialog?.refreshOnLineUserList(maiStateItems)
                    refreshApplyCount()
                    maiDialog?.setOnLineRefreshing(false)
                }

                // The list is left as it was; resetting loading lets the next page request
                // through.
                override fun onError(e: Throwable) {
                    LogUtil.d(logTag, "loadMember,onError,error=${e.message}")
                    loading = false
                    maiDialog?.setOnLineRefreshing(false)
                }

                override fun onComplete() {
                    LogUtil.d(logTag, "loadMember,onComplete")
                }
            })
    }

    /**
     * Runs on the background thread selected by the transformer. The emitted value is only a
     * trigger and is never used. A roomId that is not numeric makes toInt throw, which RxJava
     * delivers to the observer's onError. Each request asks for a page of 20 members from the
     * given offset.
     */
    class MemberMaiStateFunction(val roomId: String, val start: Int, val controller: LiveMaiController) :
        Function<Any, List<LiveMaiStateItem>> {
        override fun apply(t: Any): List<LiveMaiStateItem> {
            val int = t as Int
            val data = ServerApi.getLiveMembers(
                roomId.toInt(),
                "top",
                start,
                20
            )
            val list: MutableList<LiveMaiStateItem> = ArrayList<LiveMaiStateItem>()
            // A null response or user list gives an empty page; for start 0 this empties
            // maiStateItems in onNext.
            if (data == null || data.users == null) return list
            val users = data.users
            for (user in users) {
                LogUtil.d(controller.logTag, "loadMember,getUserMaiState" + "user=$user")
                // Reuses the cached item for known members so their current state survives the
                // reload.
                val liveMaiUserItem: LiveMaiStateItem = controller.getUserMaiState(user)
                list.add(liveMaiUserItem)
            }
            return list
        }
    }

    /**
     * 根据用户信息获取对应的上麦项
     */
    fun getUserMaiState(user: LiveUserInfo): LiveMaiStateItem {
        // Matches on id and on icon_url together; TextUtils.equals treats two null URLs as equal.
        // A member whose icon_url differs from the cached item gets a fresh item, as does a member
        // not yet cached.
        LogUtil.d(logTag, "getUserMaiState,user=" + user.id)
        val listMaiUserItem =
            maiStateItems?.filter { (it.user?.id == user.id && TextUtils.equals(it.user?.icon_url, user.icon_url)) }
        var liveMaiStateItem: LiveMaiStateItem
        if (listMaiUserItem.isNullOrEmpty()) {
            liveMaiStateItem = LiveMaiStateItem()
            liveMaiStateItem.user = user
            liveMaiStateItem.maiState = "STATUS_NOT_MAI"
            // Without this callback, the new item's reports would never reach maiStateCallback.
            liveMaiStateItem.timerCallBack = maiStateCallback
        } else {
            liveMaiStateItem = listMaiUserItem[0]
        }
        return liveMaiStateItem
    }

    /**
     * 上麦按钮点击
     */
    fun onMaiButtonClick() {
        // Entry point for the link-mic button; every step runs in handleMaiClick.
        LogUtil.d(logTag, "onMaiClick")
        handleMaiClick()
    }

    /**
     * 上麦点击逻辑处理
     */
    fun handleMaiClick() {
        // Role types 2 and 3 offer stepping down. Any other role goes through login, mute and
        // hidden-identity checks before the voice-or-video choice. The first two checks end the
        // flow, and the hidden check only adds a confirmation step.
        LogUtil.d(logTag, "onMaiClick")
        if (!ActivityUtils.isActivityAlive(activity)) return
        val linkParam = getLinkParamByUserId(selfUserId)
        val liveParams = LiveUserInfoCache.liveParam
        val maiType = liveParams?.roleType
        LogUtil.d(logTag, "onMaiClick,maiType=$maiType")
        // 角色类型2、3：已在麦上，提示下麦
        if (maiType == 2 || maiType == 3) {
            val mAudioAudienceDown = CommonDialog(activity)
            mAudioAudienceDown.setMessage(MyApplication.getToString(R.string.host_down_mai_message))
            mAudioAudienceDown.setCancelable(false)
            mAudioAudienceDown.show()
            mAudioAudienceDown.setListener(object : CommonDialog.ActionListener {
                override fun onCancel() {
                }

                override fun onConfirm() {
                    // linkParam was read when the dialog opened; with no link entry for selfUserId
                    // this reports audio (false).
                    listener?.onFourthToggle?.invoke(linkParam?.isVideo == true)
                }
            })
        } else {
            if (!ServerHandler.isLoggedIn()) {
                // Opens the login screen instead of applying; the user must press the button again
                // after logging in.
                RegisterAndLoginActivity.showActivity(activity, false, false)
                return
            }
            val roomInfo = LiveUserInfoCache.roomInfo
            LogUtil.d(logTag, "isMute=" + roomInfo?.is_mute)
            if (roomInfo?.is_mute == true) {
                ToastUtils2.showShortToast(activity, "您已被禁言，不能请求上麦")
                return
            }
            if (LiveUserInfoCache.roomInfo?.is_hide == true) {
                val commonDialog = CommonDialog(activity)
                commonDialog.setMessage("您现在是神秘富豪，上麦后所有观众将看到（听到）您，确定要上麦吗？")
                commonDialog.setCancelable(false)
                commonDialog.show()
                commonDialog.setListener(object : CommonDialog.ActionListener {
                    override fun onCancel() {
                    }

                    override fun onConfirm() {
                        showApplyMaiDialog()
                    }
                })
            } else {
                showApplyMaiDialog()
            }
        }
    }

    /**
     * 获取用户对应的上麦配置
     */
    fun getLinkParamByUserId(userId: String?): LiveParamLinkStatusItem? {
        // Returns the first entry for userId, or null when linkList is unset or has no entry for
        // that user.
        LogUtil.d(logTag, "getLinkParam,userId=$userId")
        val liveParamLinkStatusItems: List<LiveParamLinkStatusItem>? =
            linkList?.filter { (it.userId == userId) }
        if (liveParamLinkStatusItems.isNullOrEmpty()) return null
        return liveParamLinkStatusItems[0]
    }


    /**
     * 弹窗提示申请上麦
     */
    fun showApplyMaiDialog() {
        // The cancel button means voice and the confirm button means video. Both are checked
        // against linkList, the links already confirmed, not against the host's pending
        // connections.
        LogUtil.d(logTag, "showApplyMaiDialog")
        if (!ActivityUtils.isActivityAlive(activity)) return

        val commonDialog = CommonDialog(activity)
        commonDialog.setMessage("请选择连麦形式")
        commonDialog.setCancelText("语音连麦")
        commonDialog.setConfirmText("视频连麦")
        commonDialog.show()
        commonDialog.setListener(object : CommonDialog.ActionListener {
            override fun onCancel() {
                // With 6 or more links the request is refused, and the message names the video
                // limit as well when 3 links are already video. For example, 6 links with 3 video
                // shows the longer message.
                if (!canAudienceLinkMai()) {
                    if (getAudienceVideoMaiNum() == 3) {
                        ToastUtils2.showShortToast(activity, "视频上麦人数不能超过3个，且上麦总人数不能超过6个")
                    } else {
                        ToastUtils2.showShortToast(activity, "上麦总人数不能超过6个")
                    }
                    return
                }
                requestPermissionApplyMai(false)
            }

            override fun onConfirm() {
                if (!canAudienceLinkMai()) {
                    if (getAudienceVideoMaiNum() == 3) {
                        ToastUtils2.showShortToast(activity, "视频上麦人数不能超过3个，且上麦总人数不能超过6个")
                    } else {
                        ToastUtils2.showShortToast(activity, "上麦总人数不能超过6个")
                    }
                    return
                }
                // Video also needs fewer than 3 video links. For example, 5 links with 3 video
                // allows a voice request but refuses video.
                if (!canAudienceLinkVideoMai()) {
                    ToastUtils2.showShortToast(activity, "视频上麦人数不能超过3个，请选择语音上麦")
                    return
                }
                requestPermissionApplyMai(true)
            }

        })
    }

    /**
     * 显示邀请连麦对话框
     */
    @SuppressLint("SetTextI18n")
    fun showInviteDialog(show: Boolean, isVideo: Boolean) {
        // The show argument is only logged; every call that passes the alive check opens a new
        // prompt. Any invite still on screen is dismissed first, so at most one is shown.
        LogUtil.d(logTag, "showInviteDialog,isShow=$show,isVideo=$isVideo")

        if (!ActivityUtils.isActivityAlive(activity)) return

        if (inviteDialog != null && inviteDialog?.isShowing == true) {
            hideInviteDialog()
        }
        inviteDialog = CommonDialog(activity)
        inviteDialog?.setMessage(
            MyApplication.getToString(if (isVideo) R.string.invite_audience_video_link_mai else R.string.invite_audience_audio_link_mai)
        )
        inviteDialog?.setCancelable(false)
        inviteDialog?.show()
        inviteDialog?.setListener(object : CommonDialog.ActionListener {
            // The prompt cannot be cancelled by back or outside touch, so the user must pick;
            // declining reports through onFirstToggle.
            override fun onCancel() {
                listener?.onFirstToggle?.invoke(isVideo)
            }

            override fun onConfirm() {
                // Accepting does not answer directly; it first requests permissions, and
                // onSecondToggle fires only once they are granted.
                requestPermissionAudienceAgreeMai(isVideo)
            }
        })
    }

    /**
     * 隐藏邀请弹窗
     */
    fun hideInviteDialog() {
        // Checks only for a null activity, not whether it is still alive.
        LogUtil.d(logTag, "hideInviteDialog")
        if (activity == null) return

        if (inviteDialog != null && inviteDialog?.isShowing == true) {
            inviteDialog?.dismiss()
        }
    }

    /**
     * 请求权限申请连麦
     */
    fun requestPermissionApplyMai(isVideo: Boolean) {
        // Video asks for camera, microphone and storage, and voice for microphone and storage.
        // Only a grant raises onThirdToggle with the chosen mode; a denial shows a message
        // pointing to the settings.
        LogUtil.d(logTag, "requestPermissionApplyMai,isVideo=$isVideo")
        val permissionBeans: List<PermissionBean> = if (isVideo) {
            listOf(
                PermissionBean(
                    "CAMERA",
                    GlobalContext.getGlobalContext().getString(R.string.permission_tip_title_camera),
                    GlobalContext.getGlobalContext().getString(R.string.permission_tip_content_camera)
                ),
                PermissionBean(
                    "MICROPHONE",
                    GlobalContext.getGlobalContext().getString(R.string.permission_tip_title_microphone),
                    GlobalContext.getGlobalContext().getString(R.string.permission_tip_content_microphone)
                ),
                PermissionBean(
                    "STORAGE",
                    GlobalContext.getGlobalContext().getString(R.string.permission_tip_title_storage),
                    GlobalContext.getGlobalContext().getString(R.string.permission_tip_content_storage)
                )
            )
        } else {
            listOf(
                PermissionBean(
                    "MICROPHONE",
                    GlobalContext.getGlobalContext().getString(R.string.permission_tip_title_microphone),
                    GlobalContext.getGlobalContext().getString(R.string.permission_tip_content_microphone)
                ),
                PermissionBean(
                    "STORAGE",
                    GlobalContext.getGlobalContext().getString(R.string.permission_tip_title_storage),
                    GlobalContext.getGlobalContext().getString(R.string.permission_tip_content_storage)
                )
            )
        }
        // With no activity, the request falls back to the global context.
        PermissionHelper.request(activity ?: GlobalContext.getGlobalContext(), permissionBeans.toMutableList(),
            object : PermissionHelper.PermissionCallback {
                override fun onGranted(permissions: MutableList<String>) {
                    listener?.onThirdToggle?.invoke(isVideo)
                }

                override fun onDenied(foreverDenied: List<String>, denied: List<String>) {
                    DialogUtils.showMessageDialog(
                        activity,
                        "请在设置中打开权限"
                    )
                }

            }
        )
    }

    /**
     * hostAgreeMai
     */
    fun hostAgreeMai(position: Int, item: LiveMaiStateItem) {
        // The overall check counts on-mic and connecting items in maiStateItems, so connections
        // still pending count against the limit of 6. The agreement is sent through onFirstResult,
        // and the cached item moves to the matching connecting state with its timer restarted.
        LogUtil.d(logTag, "hostAgreeMai,item=$item,position=$position")
        if (!canLinkMai()) {
            ToastUtils2.showShortToast(activity, "已达到上麦人数上限")
            return
        }
        // A video application also needs fewer than 3 video slots. An item in neither apply state
        // sends nothing to the listener, but still runs the state update below.
        if (item.maiState == "apply_up_video_mai") {
            if (!canLinkVideoMai()) {
                ToastUtils2.showShortToast(activity, "视频上麦人数不能超过3个，且上麦总人数不能超过6个")
                return
            } else {
                listener?.onFirstResult?.invoke(true, "" + item.user?.id)
            }
        } else if (item.maiState == "apply_up_audio_mai") {
            listener?.onFirstResult?.invoke(false, "" + item.user?.id)
        }
        val liveMaiUserItems = maiStateItems?.filter { it.user?.id == item.user?.id }
        if (liveMaiUserItems?.isNotEmpty() == true) {
            val maiStateItem = liveMaiUserItems[0]
            val maiUserItemIndex = maiStateItems?.indexOf(maiStateItem)
            if (maiUserItemIndex != null) {
                // apply_up_video_mai becomes connecting_video and apply_up_audio_mai becomes
                // connecting_audio; any other state falls back to STATUS_NOT_MAI.
                maiStateItem.maiState =
                    if (item.maiState == "apply_up_video_mai")
                        "connecting_video"
                    else if (item.maiState == "apply_up_audio_mai")
                        "connecting_audio"
                    else
                        "STATUS_NOT_MAI"
                // dispose runs before startTimer, the same pairing used wherever an item's state
                // is restarted in this class. Later reports from the item reach maiStateCallback
                // through the timerCallBack it already holds.
                maiStateItem.dispose()
                maiStateItem.startTimer()

                maiStateItems?.set(maiUserItemIndex, maiStateItem)
            }
        }
        maiDialog?.refreshUserList(maiStateItems)
        refreshApplyCount()
    }

    /**
     * audienceAgreeMai
     */
    fun requestPermissionAudienceAgreeMai(isVideo: Boolean) {
        // Mirrors requestPermissionApplyMai with the list in a different order. A grant answers
        // the host's invite through onSecondToggle with the same mode.
        LogUtil.d(logTag, "requestPermissionAudienceAgreeMai,isVideo=$isVideo")
        val permissionBeans: List<PermissionBean>
        permissionBeans = if (isVideo) {
            listOf(
                PermissionBean(
                    "CAMERA",
                    GlobalContext.getGlobalContext().getString(R.string.permission_tip_title_camera),
                    GlobalContext.getGlobalContext().getString(R.string.permission_tip_content_camera)
                ),
                PermissionBean(
                    "STORAGE",
                    GlobalContext.getGlobalContext().getString(R.string.permission_tip_title_storage),
                    GlobalContext.getGlobalContext().getString(R.string.permission_tip_content_storage)
                ),
                PermissionBean(
                    "MICROPHONE",
                    GlobalContext.getGlobalContext().getString(R.string.permission_tip_title_microphone),
                    GlobalContext.getGlobalContext().getString(R.string.permission_tip_content_microphone)
                )
            )
        } else {
            listOf(
                PermissionBean(
                    "STORAGE",
                    GlobalContext.getGlobalContext().getString(R.string.permission_tip_title_storage),
                    GlobalContext.getGlobalContext().getString(R.string.permission_tip_content_storage)
                ),
                PermissionBean(
                    "MICROPHONE",
                    GlobalContext.getGlobalContext().getString(R.string.permission_tip_title_microphone),
                    GlobalContext.getGlobalContext().getString(R.string.permission_tip_content_microphone)
                )
            )
        }

        val instance = PermissionHelper
        // With no activity, the request falls back to the application context.
        val context = activity ?: GlobalContext.getGlobalContext().applicationContext
        instance.request(context, permissionBeans.toMutableList(), object : PermissionHelper.PermissionCallback {
            override fun onGranted(permissions: MutableList<String>) {
                listener?.onSecondToggle?.invoke(isVideo)
            }

            override fun onDenied(foreverDenied: List<String>, denied: List<String>) {
                DialogUtils.showMessageDialog(
                    activity,
                    "请在设置中打开权限"
                )
            }
        })

    }


    /**
     * 刷新申请上麦数量
     */
    fun refreshApplyCount() {
        // For example, two members applying shows the badge with 2. A count of 0 hides it and also
        // clears the presenter's text queue.
        val applyCount = getApplyCount()
        LogUtil.d(logTag, "refreshLiveUserApplyCount,applyCount=$applyCount")
        if (applyCount > 0) {
            applyBadge?.visibility = View.VISIBLE
            applyBadge?.text = "" + applyCount
        } else {
            applyBadge?.visibility = View.GONE
            presenter?.clearQueue()
        }
    }

    /**
     * 获取申请上麦数量
     */
    fun getApplyCount(): Int {
        // Counts only the two apply states; connecting and on-mic items are not pending
        // applications.
        val applyList =
            maiStateItems?.filter { it.maiState == "apply_up_audio_mai" || it.maiState == "apply_up_video_mai" }
        val size = applyList?.size ?: 0
        LogUtil.d(logTag, "getApplyCount,applyCount=$size")
        return size
    }

    /**
     * 上下麦状态处理
     */
    private val maiStateCallback: LiveMaiStateListener = object : LiveMaiStateListener {
        // Receives an item through its timerCallBack. A connecting item first reports its user to
        // onSecondResult, audio as false and video as true; the !! throws if the item has no user
        // or id. The cached item with that user id is then replaced by a new STATUS_NOT_MAI item,
        // and a copy of the list is passed to MaiStateObserver.
        override fun onMaiStateChanged(item: LiveMaiStateItem) {
            val logTag = logTag
            LogUtil.d(logTag, "liveMaiStateItemCallBack,onHostAgreeOrInviteOverTime,item=$item")
            when (item.maiState) {
                "connecting_audio" -> {
                    listener?.onSecondResult?.invoke(false, item.user?.id!!)
                }

                "connecting_video" -> {
                    listener?.onSecondResult?.invoke(true, item.user?.id!!)
                }

                else -> {

                }
            }

            // A new instance is built instead of resetting the reported one, so the reported item
            // keeps its old state, which MaiStateObserver reads to decide on the toast.
            val liveMaiStateItem = LiveMaiStateItem()
            liveMaiStateItem.timerCallBack = item.timerCallBack
            liveMaiStateItem.maiState = "STATUS_NOT_MAI"
            liveMaiStateItem.user = item.user
            val logTag1 = logTag
            LogUtil.d(logTag1, "liveMaiStateItemCallBack,onHostAgreeOrInviteOverTime,item=$item")
            val liveMaiStateItems = maiStateItems?.filter { it.user?.id == item.user?.id }
            // A user no longer cached, for example after onUserExit, causes no list change or
            // refresh.
            if (liveMaiStateItems?.isNotEmpty() == true) {
                val maiStateItem = liveMaiStateItems[0]
                val maiUserItemIndex = maiStateItems?.indexOf(maiStateItem)
                if (maiUserItemIndex != null) {
                    val logTag = logTag
                    LogUtil.d(
                        logTag,
                        "liveMaiStateItemCallBack,onHostAgreeOrInviteOverTime,item=$item,newItem=$liveMaiStateItem"
                    )
                    maiStateItems?.set(maiUserItemIndex, liveMaiStateItem)
                }
                // Emits a copy of the list, so the observer works on a fixed snapshot even if
                // maiStateItems changes before delivery.
                Observable.just(ArrayList<LiveMaiStateItem>().apply { maiStateItems?.let { this.addAll(it) } })
                    .compose<List<LiveMaiStateItem>>(RxSchedulers.ioToMainTransformer())
                    .subscribe(MaiStateObserver(this@LiveMaiController, item))
            }
        }
    }

    /**
     * Runs after maiStateCallback has reset an item. It refreshes the dialog and the badge, and
     * shows the no-answer toast only when the reported item was still connecting; an application
     * that ends this way clears silently. Errors and completion are ignored.
     */
    class MaiStateObserver(private val controller: LiveMaiController, private val item: LiveMaiStateItem) : Observer<List<LiveMaiStateItem>> {

        override fun onSubscribe(d: Disposable) {
            controller.addSubscribe(d)
        }

        override fun onNext(t: List<LiveMaiStateItem>) {
            controller.maiDialog?.refreshUserList(t.toMutableList())
            controller.refreshApplyCount()
            if (item.maiState == "connecting_video" ||
                item.maiState == "connecting_audio"
            ) {
                ToastUtils2.showShortToast(controller.activity, "对方无应答")
            }
        }

        override fun onError(e: Throwable) {
        }

        override fun onComplete() {
        }

    }

    /**
     * 主播处理邀请上麦
     */
    fun showMaiInviteConfirm(position: Int, item: LiveMaiStateItem) {
        // Lets the host invite a listed member, with the cancel button meaning voice and confirm
        // meaning video. The overall limit of 6 is checked before the dialog opens, counting
        // on-mic and connecting items in maiStateItems; when it is reached, the message names the
        // video limit as well if 3 video slots are taken.
        LogUtil.d(logTag, "dismissDialog,item=$item,position=$position")
        if (!ActivityUtils.isActivityAlive(activity)) return
        if (!canLinkMai()) {
            if (getVideoMaiNum() == 3) {
                ToastUtils2.showShortToast(activity, "视频上麦人数不能超过3个，且上麦总人数不能超过6个")
            } else {
                ToastUtils2.showShortToast(activity, "上麦总人数不能超过6个")
            }
            return
        }
        val confirm = CommonDialog(activity)
        confirm.setMessage(activity?.getString(R.string.invite_link_dialog_content))
        confirm.setCancelText("语音连麦")
        confirm.setConfirmText("视频连麦")
        confirm.show()
        var inviteClick = false
        confirm.setListener(object : CommonDialog.ActionListener {
            override fun onCancel() {
                inviteClick = true
                // Sends the voice invite, then moves the member's cached item to connecting_audio
                // and restarts its timer, so an unanswered invite later comes back through
                // maiStateCallback.
                listener?.onPrimaryResult?.invoke(false, "" + item.user?.id)
                maiDialog?.refreshUserList(maiStateItems)
                val liveMaiUserItems = maiStateItems?.filter { it.user?.id == item.user?.id }
                if (liveMaiUserItems?.isNotEmpty() == true) {
                    val maiStateItem = liveMaiUserItems[0]
                    val maiUserItemIndex = maiStateItems?.indexOf(maiStateItem)
                    if (maiUserItemIndex != null) {
                        maiStateItem.maiState = "connecting_audio"
                        maiStateItem.dispose()
                        maiStateItem.startTimer()
                        maiStateItems?.set(maiUserItemIndex, maiStateItem)
                    }
                }
                maiDialog?.refreshUserList(maiStateItems)
                refreshApplyCount()
            }

            override fun onConfirm() {
                // A video invite also needs fewer than 3 video slots, counting connecting_video
                // items. On refusal the dialog stays usable for a voice invite.
                if (!canLinkVideoMai()) {
                    ToastUtils2.showShortToast(activity, "视频上麦人数不能超过3个，请选择语音上麦")
                    return
                }
                inviteClick = true
                listener?.onPrimaryResult?.invoke(true, "" + item.user?.id)
                val liveMaiUserItems = maiStateItems?.filter { it.user?.id == item.user?.id }
                if (liveMaiUserItems?.isNotEmpty() == true) {
                    val maiStateItem = liveMaiUserItems!![0]
                    val maiUserItemIndex = maiStateItems?.indexOf(maiStateItem)
                    if (maiUserItemIndex != null) {
                        maiStateItem.maiState = "connecting_video"
                        maiStateItem.dispose()
                        maiStateItem.startTimer()
                        maiStateItems?.set(maiUserItemIndex, maiStateItem)
                    }
                }
                maiDialog?.refreshUserList(maiStateItems)
                refreshApplyCount()
            }
        })
        confirm.setOnDismissListener {
            if (inviteClick) {
                inviteClick = false
            }
        }
    }

    /**
     * memberApplyOnMai
     */
    @SuppressLint("CheckResult")
    fun onMemberApplyOnMai(isVideo: Boolean, user: LiveUserInfo) {
        // Runs only for the host. A user already in linkList is ignored, so a repeated signal
        // cannot push an on-mic member back into the apply state. A known member's item is reused
        // and keeps its callback; an unknown user gets a new item that is appended.
        LogUtil.d(logTag, "onMemberApplyOnMai,isVideo=$isVideo,user=$user")

        if (!ActivityUtils.isActivityAlive(activity)) return
        if (!isHost) return
        if (isLinkUser("" + user.id)) return
        val liveUserApplySubItems = maiStateItems?.filter { it.user?.id == user.id }
        if (liveUserApplySubItems?.isNotEmpty() == true) {
            val maiStateItem = liveUserApplySubItems[0]
            val maiUserItemIndex = maiStateItems?.indexOf(maiStateItem)
            // Stops the item before changing its state, then restarts it in the apply state, so an
            // earlier invite or application does not go on to report separately.
            maiStateItem.dispose()
            maiStateItem.maiState =
                if (isVideo) "apply_up_video_mai" else "apply_up_audio_mai"
            maiStateItem.startTimer()
            if (maiUserItemIndex != null) {
                maiStateItems?.set(maiUserItemIndex, maiStateItem)
            }
        } else {
            val liveMaiUserItem = LiveMaiStateItem()
            liveMaiUserItem.user = user
            liveMaiUserItem.maiState =
                if (isVideo) "apply_up_video_mai" else "apply_up_audio_mai"
            // The callback is set before startTimer, so the new item's reports reach
            // maiStateCallback.
            liveMaiUserItem.timerCallBack = maiStateCallback
            liveMaiUserItem.startTimer()
            maiStateItems?.add(liveMaiUserItem)
        }
        maiDialog?.refreshUserList(maiStateItems)
        refreshApplyCount()
    }

    /**
     * memberRefuseInvite
     */
    fun onMemberRefuseInvite(user: LiveUserInfo) {
        // Shows the refusal toast even when the user is not cached. A cached item is disposed and
        // set to STATUS_NOT_MAI with no new timer, so it never reaches maiStateCallback or its
        // no-answer toast.
        LogUtil.d(logTag, "onMemberRefuseInvite,user=" + user.id)
        if (!ActivityUtils.isActivityAlive(activity)) return
        ToastUtils2.showShortToast(
            activity,
            user.name + MyApplication.getToString(R.string.member_refuse)
        )
        val liveUserApplySubItems = maiStateItems?.filter { it.user?.id == user.id }
        if (liveUserApplySubItems?.isNotEmpty() == true) {
            val maiStateItem = liveUserApplySubItems[0]
            val maiUserItemIndex = maiStateItems?.indexOf(maiStateItem)
            if (maiUserItemIndex != null) {
                maiStateItem.dispose()
                maiStateItem.maiState = "STATUS_NOT_MAI"
                maiStateItems?.set(maiUserItemIndex, maiStateItem)
            }
            maiDialog?.refreshUserList(maiStateItems)
            refreshApplyCount()
        }
    }

    /**
     * onUserExit
     */
    fun onUserExit(userInfo: LiveUserInfo) {
        // Removes the first item with this user id and refreshes the dialog; an unknown user
        // changes nothing.
        LogUtil.d(logTag, "onUserExit,user=$userInfo")
        val subItems = maiStateItems?.filter { it.user?.id == userInfo.id }
        if (subItems?.isNotEmpty() == true) {
            val maiStateItem = subItems?.get(0)
            maiStateItems?.remove(maiStateItem)
            maiDialog?.refreshUserList(maiStateItems)
        }
    }

    /**
     * 上下麦列表变化
     */
    fun onMaiLinkChange(link_userstate: List<LiveParamLinkStatusItem>?) {
        // linkList must be stored first, because refreshLinkState reads it through isLinkUser and
        // getLinkParamByUserId rather than using its argument.
        LogUtil.d(logTag, "onMaiLinkChange,links=$link_userstate")
        this.linkList = link_userstate
        refreshLinkState(link_userstate)
    }

    /**
     * 刷新上下麦列表状态
     */
    fun refreshLinkState(link_userstate: List<LiveParamLinkStatusItem>?) {
        // On the host side, rebuilds the cached list in the same order. A member no longer linked
        // who is shown as on-mic drops to STATUS_NOT_MAI, and a linked member takes the on-mic
        // state for their link mode. Apply and connecting items for users who are not linked keep
        // their state. On the audience side, it only signals onSecondAction.
        LogUtil.d(logTag, "refreshLinkState,link_userstate=$link_userstate")
        if (isHost) {
            val tempList: MutableList<LiveMaiStateItem> = CopyOnWriteArrayList<LiveMaiStateItem>()
            // 判断是否在上麦列表里面
            if (!maiStateItems.isNullOrEmpty()) {
                for (newItem in maiStateItems!!) {
                    // 判断当前用户是否还在LinkStatus里面
                    // 如果不在，且当前为连麦中状态，则改为未上麦
                    val userId = "" + newItem.user?.id
                    LogUtil.d(
                        logTag,
                        "refreshLinkState,link_userstate=$link_userstate,newItem=$newItem,userId=$userId"
                    )
                    if (!isLinkUser(userId)) {
                        if (newItem.maiState == "on_video_maiing" ||
                            newItem.maiState == "on_audio_maiing"
                        ) {
                            newItem.maiState = "STATUS_NOT_MAI"
                        }
                    } else {
                        // 还在连麦列表里面，按连麦参数更新状态
                        val linkParam = getLinkParamByUserId(userId)
                        if (linkParam != null) {
                            if (linkParam.isVideo) {
                                newItem.maiState = "on_video_maiing"
                            } else {
                                newItem.maiState = "on_audio_maiing"
                            }
                            newItem.dispose()
                        }
                    }
                    tempList.add(newItem)
                }
            }
            // Replacing the field with the rebuilt list keeps it a CopyOnWriteArrayList; an empty
            // or null list becomes an empty one.
            maiStateItems = tempList
            maiDialog?.refreshUserList(maiStateItems)
            refreshApplyCount()
        } else {
            listener?.onSecondAction?.invoke()
        }
    }

    /**
     * isLinkMaiUser
     */
    fun isLinkUser(userId: String?): Boolean {
        // True when linkList has any entry for userId; false while linkList is null or empty.
        LogUtil.d(logTag, "isLinkUser,userId=$userId")
        val linkParam =
            linkList?.filter { it.userId == userId }
        return !linkParam.isNullOrEmpty()
    }

    /**
     * 当前直播中连麦数量是否小于限定数量
     */
    @Synchronized
    fun canLinkMai(): Boolean {
        // Counts members on the mic or still connecting; applicants do not count. For example, 4
        // on-mic items plus 2 connecting makes 6, which refuses further connections.
        val count = maiStateItems?.filter {
            listOf(
                "on_video_maiing",
                "on_audio_maiing",
                "connecting_video",
                "connecting_audio"
            ).contains(it.maiState)
        }?.size ?: 0
        LogUtil.d(logTag, "canLinkMai,list=$count")
        return count < 6
    }

    /**
     * 当前直播中是否还能进行视频连麦（未超过限定数量）
     */
    @Synchronized
    fun canLinkVideoMai(): Boolean {
        // The video limit applies only after the overall limit passes. For example, 5 active items
        // with 3 of them video refuses video but still allows voice.
        LogUtil.d(logTag, "canLinkVideoMai")
        return canLinkMai() && getVideoMaiNum() < 3
    }

    /**
     * 获取视频连麦的人数：用于判断是否高于3位，超过3不能连视频
     */
    @Synchronized
    fun getVideoMaiNum(): Int {
        // Includes connecting_video, so a video invite or agreement still pending holds a video
        // slot.
        LogUtil.d(logTag, "getVideoMaiNum")
        return maiStateItems?.filter { it.maiState == "on_video_maiing" || it.maiState == "connecting_video" }?.size
            ?: 0
    }

    /**
     * 当前直播中连麦数量是否小于限定数量
     */
    @Synchronized
    fun canAudienceLinkMai(): Boolean {
        // Unlike canLinkMai, this counts only the links in linkList, so a pending connection
        // elsewhere does not count here.
        val size = linkList?.size ?: 0
        LogUtil.d(logTag, "canAudienceLinkMai,list=$size")
        return size < 6
    }

    /**
     * 当前直播中是否还能进行视频连麦（未超过限定数量）
     */
    @Synchronized
    fun canAudienceLinkVideoMai(): Boolean {
        LogUtil.d(logTag, "canAudienceLinkVideoMai")
        return canAudienceLinkMai() && getAudienceVideoMaiNum() < 3
    }

    /**
     * 连麦列表中视频连麦的人数
     */
    @Synchronized
    fun getAudienceVideoMaiNum(): Int {
        LogUtil.d(logTag, "getAudienceVideoMaiNum")
        // Counts linkList entries whose isVideo is true; 0 while linkList is null.
        return linkList?.filter { it.isVideo == true }?.size ?: 0
    }

    /**
     * 当前观众下麦
     */
    fun stepDownFromMai() {
        // Sends the same step-down request as handleMaiClick's confirm path, without asking first.
        // The mode is audio when selfUserId has no link entry.
        LogUtil.d(logTag, "downMai")
        val linkParam = getLinkParamByUserId(selfUserId)
        listener?.onFourthToggle?.invoke(linkParam?.isVideo == true)
    }

    /**
     * The three fields read here are used with safe calls throughout the class, so a layout
     * without one of these ids leaves that feature inert.
     */
    override fun initView() {
        LogUtil.d(logTag, "initView")
        maiEntryView = rootView.findViewById<View>(R.id.v_mai_entry)
        maiEntryTextView = rootView.findViewById<TextView>(R.id.btn_mai_entry)
        applyBadge = rootView.findViewById(R.id.tv_applylink_top)
    }

    /**
     * Disposes every cached item before clearing the list, so no item reports to maiStateCallback
     * after teardown, then closes any invite prompt still showing.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(logTag, "onDestroy")
        if (!maiStateItems.isNullOrEmpty()) {
            for (item in maiStateItems!!) {
                item.dispose()
            }
        }
        maiStateItems?.clear()
        hideInviteDialog()
    }
}
