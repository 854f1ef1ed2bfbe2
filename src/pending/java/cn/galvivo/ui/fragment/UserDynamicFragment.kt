/*
 * Shows one user's activity feed as a paged RecyclerView list of mixed rows (video rows, live rows
 * and topic rows with up to five images) and sends taps on each row to playback, detail, comment,
 * share, gift, like and report screens. onViewCreated binds the views, builds the presenter, calls
 * initViews and then loadData. The presenter answers through showData for the first page,
 * appendData for later pages, and showErrorView or afterLoadMoreError on failure. Paging uses a
 * cursor: lastSeq holds the seq of the last row received and is sent with the next request.
 * EventBus events, registered in initViews and unregistered in onDestroyView, patch counts on rows
 * already shown and replay a like that was waiting for login, while auto-play is stopped and
 * restarted around data swaps, scrolling and lifecycle callbacks.
 */
package cn.galvivo.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import analytics2.StatUtil

import app.business.AutoPlayCallback
import app.business.AutoPlayHelper

import cn.galvivo.application.MyApplication
import cn.galvivo.bean.AutoPlayEntity
import cn.galvivo.bean.UserDetailDynamicEntity
import cn.galvivo.bean.eventbus.VideoSendGiftEvent
import cn.galvivo.consts.ColorvPlace
import cn.galvivo.modules.im.ui.activity.CommonReportActivity
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity
import cn.galvivo.modules.main.model.bean.RequestShareBody
import cn.galvivo.modules.main.model.bean.SynchronizationEvent
import cn.galvivo.modules.main.ui.activity.PhotoMultiPreviewActivity
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity2
import cn.galvivo.modules.main.ui.dialog.VideoSendGiftDialog
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.modules.story.ui.activity.VideoDetailActivity
import cn.galvivo.modules.vip_center.NewVipCenterActivity
import cn.galvivo.mvp.presenter.UserDetailDynamicPresenter
import cn.galvivo.net.ServerApi
import cn.galvivo.net.ServerHandler
import cn.galvivo.ormlite.model.Slide
import cn.galvivo.ui.activity.CommonShareActivity
import cn.galvivo.ui.adapter.UserDynamicNewAdapter
import cn.galvivo.ui.dialog.BottomPopDialog
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.ui.view.LoadMoreFooterAltView
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.utils.event.CommonShareDeleteEvent
import cn.galvivo.utils.event.LoginEvent

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meishu.sdk.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import popup.PopItem

import contract.DynamicView

/**
 * Fragment that takes the profile owner's id in its constructor and serves as the presenter's
 * DynamicView and the adapter's load-more listener. Every row in the adapter is treated as
 * UserDetailDynamicEntity.Ob and cast without a type check, and nearly every stats event it sends
 * carries the owner's id.
 */
@SuppressLint("ValidFragment")
class UserDynamicFragment : BaseFragment, DynamicView, OnLoadMoreListener {

    /**
     * Starts false and showData sets it to false again; setUserVisibleHint only stops auto-play
     * while this is false.
     */
    private var hasLoaded = false
    /**
     * Layout returned from onCreateView; it is lateinit, so reading it before that call throws.
     */
    lateinit var mRootView: View
    /**
     * These four view references are filled in onViewCreated and are null before then; they are
     * always used through ?. so calls made before binding do nothing.
     */
    private var reloadButton: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var loadingView: RelativeLayout? = null
    private var errorView: LinearLayout? = null

    /**
     * Set by appendData when a page comes back shorter than pageSize and cleared by
     * beforeInitData; onLoadMore reads it before asking for another page.
     */
    private var isLoadEnd: Boolean = false //是否已加载结束
    /**
     * Profile owner id from the constructor; it is sent with every page request, handed to the
     * adapter and put into the stats maps as "userId".
     */
    private var userId = 0
    /**
     * Built in onViewCreated before initViews and loadData; each request it makes returns a
     * disposable that is kept in disposables.
     */
    lateinit var mPresenter: UserDetailDynamicPresenter
    /**
     * Latest first-page response, set only by showData and never by appendData; share, comment and
     * LikeTask read its dm_scene_id and dm_trace_id, so those taps need showData to have run
     * first.
     */
    lateinit var mData: UserDetailDynamicEntity
    /**
     * Rows per page as compared by appendData and onLoadMore; the requests in loadData and
     * onLoadMore pass 20 directly.
     */
    private var pageSize = 20                                      //每一页加载条目数
    /**
     * Holds the seq of the last row in the most recent page, or 0 when that page was empty; for
     * example, a page ending at seq 4812 makes onLoadMore request rows after 4812.
     */
    private var lastSeq: Int = 0                                  //基于顺序服务器端分页的依据
    /**
     * Created in initViews as a UserDynamicNewAdapter; the casts later in initViews rely on that
     * concrete type.
     */
    lateinit var mAdapter: BaseQuickAdapter<MultiItemEntity, BaseViewHolder>
    /**
     * Created in initViews on the bound RecyclerView; onPause, onResume and setUserVisibleHint use
     * it, so they need initViews to have run.
     */
    lateinit var mAutoPlayPresenter: AutoPlayHelper
    /**
     * Running total of rows added by appendData since the last beforeInitData; rows placed by
     * showData are not counted.
     */
    private var loadedCount = 0
    /**
     * Row whose like was tapped while logged out; together with pendingLikeFlag it lets the
     * LoginEvent handler replay that like after login.
     */
    private var pendingLikeItem: UserDetailDynamicEntity.Ob? = null                       //点赞项
    /**
     * 0 means a like is waiting for login and -1 means none; initViews, LikeTask completion and
     * onDestroyView all reset it to -1.
     */
    private var pendingLikeFlag: Int = 0                                   //点赞标志

    /**
     * Row the user last acted on, set by every child tap and by the auto-play jump; the
     * SynchronizationEvent handler applies count changes to it, and because it is lateinit, that
     * event has to arrive after one of those has set it.
     */
    internal lateinit var currentItem: UserDetailDynamicEntity.Ob //当前条目

    /**
     * This is the fragment's only constructor; it stores the owner id used by every request.
     */
    @SuppressLint("ValidFragment")
    constructor(userId: Int) : super() {
        this.userId = userId
    }

    /**
     * Retry action for the error layout: it shows the loading layout, hides the error layout and
     * reloads the first page, and then reports the click to the tracking helper.
     */
    @SensorsDataInstrumented
    private fun onReloadClick(v: View) {
        loadingView?.visibility = View.VISIBLE
        errorView?.visibility = View.GONE
        loadData()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Dispatches a child-view tap by the row's view type and the id of the tapped view. Type 0 is
     * a video row, type 1 a live row, and types 2 to 8 are topic rows that share one set of
     * actions, with types 3 to 7 adding image containers. The row is stored in currentItem first
     * so later SynchronizationEvent counts land on it. An id with no branch for that type does
     * nothing.
     */
    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val ob = adapter.data[position] as UserDetailDynamicEntity.Ob
        currentItem = ob
        when (adapter.getItemViewType(position)) {
            0 -> when (view.id) {
                R.id.recommend_more -> {
                    // Opens the topic the row belongs to through its topic_route, then logs the
                    // stats event.
                    UnifyJumpHandler.INS.jump(activity, ob.topic_route, false)
                    StatUtil.onEvent(51502016, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.root_view -> {
                    // A target whose race is "story" opens VideoDetailActivity directly; any other
                    // race follows video_route through UnifyJumpHandler.
                    if ("story" == ob.target.race) {
                        VideoDetailActivity.showActivity(context, ob.target.id, "", false, false)
                    } else {
                        UnifyJumpHandler.INS.jump(context, ob.target.video_route, false)
                    }
                    StatUtil.onEvent(51502017, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.share_button_2 -> {
                    // There are three outcomes. A logged-out user is sent to login and the
                    // function returns before the stats event. The author of an expired item gets
                    // the expired dialog and also returns early. Anyone else gets a share of kind
                    // "video" followed by the stats event.
                    if (!ServerHandler.isLoggedIn()) {
                        val mEntry = "share"
                        DefaultWechatLoginActivity.showActivity(context, mEntry, false)
                        return
                    } else if (ob.target.expired != 0 && ob.user.id == ServerHandler.getCurrentUserId()) {
                        val valuesStr = MyApplication.getToString(R.string.share_again)
                        showExpiredDialog(valuesStr)
                        return
                    } else {
                        val body = RequestShareBody()
                        body.id = "" + ob.target.id
                        body.kind = "video"
                        body.place = ColorvPlace.feeds.name
                        // The scene and trace ids come from mData, the last first-page response,
                        // while dm_item_id comes from the row itself.
                        body.dm_scene_id = mData.dm_scene_id
                        body.dm_trace_id = mData.dm_trace_id
                        body.dm_item_id = ob.dm_item_id
                        // context is null once the fragment is detached, and in that case nothing
                        // opens.
                        context?.let { CommonShareActivity.showActivity(it, body) }
                    }
                    StatUtil.onEvent(51502020, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.like_button -> {
                    // toggleLike only flips local pressed state; the server-side like is sent by
                    // likeItem from like_button_2.
                    toggleLike(ob, adapter, position)
                }
                R.id.reward_button -> {
                    // The gift dialog targets the video by its target id and shows the author's
                    // name and icon through a Slide; the !! assumes the fragment is attached.
                    // onReceiveEvent(VideoSendGiftEvent) adds gift totals to rows whose target id
                    // matches the event's item id.
                    val sendGiftDialog = VideoSendGiftDialog(activity!!)
                    sendGiftDialog.setReceiverType("type_video", ob.target.id)
                    val slide = Slide()
                    slide.userName = ob.user.name
                    slide.userIcon = ob.user.icon
                    sendGiftDialog.setItemId(ob.target.id)
                    sendGiftDialog.setShowReceiverSelector(true)
                    sendGiftDialog.setReceiverSlide(slide)
                    sendGiftDialog.show()
                    StatUtil.onEvent(51502021, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.more_button -> {
                    showMoreDialog(ob, position)
                }
                R.id.like_button_2 -> {
                    // Sends the like, or stores it until login, and logs the stats event in both
                    // cases.
                    likeItem(ob)
                    StatUtil.onEvent(51502018, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.comment_button_2 -> {
                    // "story" targets open the detail screen. Otherwise old_page 0 picks the newer
                    // player and any other value picks the older one; both open with all comments
                    // shown and the dm ids from mData and the row.
                    if ("story" == ob.target.race) {
                        VideoDetailActivity.showActivity(context, ob.target.id, "", false, false)
                    } else {
                        LogUtil.log("item.old_page", ob.target.old_page.toString())
                        if (ob.target.old_page == 0) {
                            // 新的播放 页面
                            VideoPlayWithCommentActivity2.ActivityLauncher(context, "", ob.target.id).setDmInfo(mData.dm_scene_id, mData.dm_trace_id, ob.dm_item_id).setShowAllComment(true).show2()
                        } else {
                            // 老的播放 页面
                            VideoPlayWithCommentActivity.VideoCommentPlayBuilder(context, "", ob.target.id).setDmInfo(mData.dm_scene_id, mData.dm_trace_id, ob.dm_item_id).setShowAllComment(true).show2()
                        }
                    }
                    StatUtil.onEvent(51502019, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
            }
            // Live rows: a root tap follows target.route and logs the row's option as "state"
            // together with the room id, instead of the topic fields.
            1 -> {
                when (view.id) {
                    R.id.more_button -> {
                        showMoreDialog(ob, position)
                    }
                    R.id.like_button -> {
                        toggleLike(ob, adapter, position)
                    }
                    R.id.root_view -> {
                        UnifyJumpHandler.INS.jump(activity, ob.target.route, false)
                        StatUtil.onEvent(51502022, mapOf("userId" to userId.toString(), "state" to ob.option, "room_id" to ob.target.room_id.toString()))
                    }
                }

            }
            // Topic row with no images: root and comment taps follow the row's routes, and sharing
            // needs login and goes through shareTopic.
            2 -> when (view.id) {
                R.id.root_view -> {
                    UnifyJumpHandler.INS.jump(activity, ob.target.route, false)
                    StatUtil.onEvent(51502017, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.recommend_more -> {
                    UnifyJumpHandler.INS.jump(activity, ob.topic_route, false)
                    StatUtil.onEvent(51502016, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.like_button_2 -> {
                    likeItem(ob)
                    StatUtil.onEvent(51502018, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.comment_button_2 -> {
                    UnifyJumpHandler.INS.jump(activity, ob.target.comment_route, false)
                    StatUtil.onEvent(51502019, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.share_button_2 -> {
                    // When logged out, ensureLogin opens login with entry "share" and returns
                    // false, so neither the share nor the stats event happens.
                    if (ensureLogin("share")) {
                        shareTopic(ob)
                        StatUtil.onEvent(51502020, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                    }
                }
                R.id.like_button -> {
                    toggleLike(ob, adapter, position)
                }
                R.id.more_button -> {
                    showMoreDialog(ob, position)
                }
            }
            // Single-image topic row: a tap on the image opens the preview on every photo path
            // starting at index 0, and any exception while building the list is caught and logged.
            3 -> when (view.id) {
                R.id.recommend_more -> {
                    UnifyJumpHandler.INS.jump(activity, ob.topic_route, false)
                    StatUtil.onEvent(51502016, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.image_container -> {
                    try {
                        // Paths keep the order of target.photos; the preview receives them as an
                        // ArrayList.
                        val photo_path = ob.target.photos.map { it.photo_path }
                        PhotoMultiPreviewActivity.showActivity(activity, ArrayList<String>(photo_path), false, false, 0, true)
                    } catch (e: Exception) {
                        LogUtil.logError(e)
                    }
                }
                R.id.root_view -> {
                    UnifyJumpHandler.INS.jump(activity, ob.target.route, false)
                    StatUtil.onEvent(51502017, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.comment_button_2 -> {
                    UnifyJumpHandler.INS.jump(activity, ob.target.comment_route, false)
                    StatUtil.onEvent(51502019, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.like_button_2 -> {
                    likeItem(ob)
                    StatUtil.onEvent(51502018, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.share_button_2 -> {
                    if (ensureLogin("share")) {
                        shareTopic(ob)
                        StatUtil.onEvent(51502020, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                    }
                }
                R.id.like_button -> {
                    toggleLike(ob, adapter, position)
                }
                R.id.more_button -> {
                    showMoreDialog(ob, position)
                }
            }
            // Two-image topic row: image_container_2 starts the preview at photo 0 and
            // image_container_3 at photo 1; the other taps behave as in type 2.
            4 -> when (view.id) {
                R.id.recommend_more -> {
                    UnifyJumpHandler.INS.jump(activity, ob.topic_route, false)
                    StatUtil.onEvent(51502016, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.image_container_2 -> {

                    val photo_path = ob.target.photos.map { it.photo_path }
                    PhotoMultiPreviewActivity.showActivity(activity, ArrayList<String>(photo_path), false, false, 0, true)
                }
                R.id.image_container_3 -> {
                    val photo_path = ob.target.photos.map { it.photo_path }
                    PhotoMultiPreviewActivity.showActivity(activity, ArrayList<String>(photo_path), false, false, 1, true)
                }
                R.id.root_view -> {
                    UnifyJumpHandler.INS.jump(activity, ob.target.route, false)
                    StatUtil.onEvent(51502017, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.comment_button_2 -> {
                    UnifyJumpHandler.INS.jump(activity, ob.target.comment_route, false)
                    StatUtil.onEvent(51502019, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.like_button_2 -> {
                    likeItem(ob)
                    StatUtil.onEvent(51502018, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.share_button_2 -> {
                    if (ensureLogin("share")) {
                        shareTopic(ob)
                        StatUtil.onEvent(51502020, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                    }
                }
                R.id.like_button -> {
                    toggleLike(ob, adapter, position)
                }
                R.id.more_button -> {
                    showMoreDialog(ob, position)
                }
            }
            // Three-image row: containers 2, 3 and 4 start the preview at indices 0, 1 and 2, that
            // is, the container number minus two.
            5 -> when (view.id) {
                R.id.recommend_more -> {
                    UnifyJumpHandler.INS.jump(activity, ob.topic_route, false)
                    StatUtil.onEvent(51502016, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.image_container_2 -> {

                    val photo_path = ob.target.photos.map { it.photo_path }
                    PhotoMultiPreviewActivity.showActivity(activity, ArrayList<String>(photo_path), false, false, 0, true)
                }
                R.id.image_container_3 -> {

                    val photo_path = ob.target.photos.map { it.photo_path }
                    PhotoMultiPreviewActivity.showActivity(activity, ArrayList<String>(photo_path), false, false, 1, true)
                }
                R.id.image_container_4 -> {

                    val photo_path = ob.target.photos.map { it.photo_path }
                    PhotoMultiPreviewActivity.showActivity(activity, ArrayList<String>(photo_path), false, false, 2, true)
                }
                R.id.root_view -> {
                    UnifyJumpHandler.INS.jump(activity, ob.target.route, false)
                    StatUtil.onEvent(51502017, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.comment_button_2 -> {
                    UnifyJumpHandler.INS.jump(activity, ob.target.comment_route, false)
                    StatUtil.onEvent(51502019, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.like_button_2 -> {
                    likeItem(ob)
                    StatUtil.onEvent(51502018, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.share_button_2 -> {
                    if (ensureLogin("share")) {
                        shareTopic(ob)
                        StatUtil.onEvent(51502020, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                    }
                }
                R.id.like_button -> {
                    toggleLike(ob, adapter, position)
                }
                R.id.more_button -> {
                    showMoreDialog(ob, position)
                }
            }
            // Four-image row: containers 2 to 5 start the preview at indices 0 to 3.
            6 -> when (view.id) {
                R.id.recommend_more -> {
                    UnifyJumpHandler.INS.jump(activity, ob.topic_route, false)
                    StatUtil.onEvent(51502016, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.image_container_2 -> {

                    val photo_path = ob.target.photos.map { it.photo_path }
                    PhotoMultiPreviewActivity.showActivity(activity, ArrayList<String>(photo_path), false, false, 0, true)
                }
                R.id.image_container_3 -> {

                    val photo_path = ob.target.photos.map { it.photo_path }
                    PhotoMultiPreviewActivity.showActivity(activity, ArrayList<String>(photo_path), false, false, 1, true)
                }
                R.id.image_container_4 -> {

                    val photo_path = ob.target.photos.map { it.photo_path }
                    PhotoMultiPreviewActivity.showActivity(activity, ArrayList<String>(photo_path), false, false, 2, true)
                }
                R.id.image_container_5 -> {

                    val photo_path = ob.target.photos.map { it.photo_path }
                    PhotoMultiPreviewActivity.showActivity(activity, ArrayList<String>(photo_path), false, false, 3, true)
                }
                R.id.root_view -> {
                    UnifyJumpHandler.INS.jump(activity, ob.target.route, false)
                    StatUtil.onEvent(51502017, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.comment_button_2 -> {
                    UnifyJumpHandler.INS.jump(activity, ob.target.comment_route, false)
                    StatUtil.onEvent(51502019, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.like_button_2 -> {
                    likeItem(ob)
                    StatUtil.onEvent(51502018, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.share_button_2 -> {
                    if (ensureLogin("share")) {
                        shareTopic(ob)
                        StatUtil.onEvent(51502020, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                    }
                }
                R.id.like_button -> {
                    toggleLike(ob, adapter, position)
                }
                R.id.more_button -> {
                    showMoreDialog(ob, position)
                }
            }
            // Five-image row: containers 2 to 6 start the preview at indices 0 to 4; for example,
            // image_container_6 opens at the fifth photo.
            7 -> when (view.id) {
                R.id.recommend_more -> {
                    UnifyJumpHandler.INS.jump(activity, ob.topic_route, false)
                    StatUtil.onEvent(51502016, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.image_container_2 -> {

                    val photo_path = ob.target.photos.map { it.photo_path }
                    PhotoMultiPreviewActivity.showActivity(activity, ArrayList<String>(photo_path), false, false, 0, true)
                }
                R.id.image_container_3 -> {

                    val photo_path = ob.target.photos.map { it.photo_path }
                    PhotoMultiPreviewActivity.showActivity(activity, ArrayList<String>(photo_path), false, false, 1, true)
                }
                R.id.image_container_4 -> {

                    val photo_path = ob.target.photos.map { it.photo_path }
                    PhotoMultiPreviewActivity.showActivity(activity, ArrayList<String>(photo_path), false, false, 2, true)
                }
                R.id.image_container_5 -> {

                    val photo_path = ob.target.photos.map { it.photo_path }
                    PhotoMultiPreviewActivity.showActivity(activity, ArrayList<String>(photo_path), false, false, 3, true)
                }
                R.id.image_container_6 -> {

                    val photo_path = ob.target.photos.map { it.photo_path }
                    PhotoMultiPreviewActivity.showActivity(activity, ArrayList<String>(photo_path), false, false, 4, true)
                }
                R.id.root_view -> {
                    UnifyJumpHandler.INS.jump(activity, ob.target.route, false)
                    StatUtil.onEvent(51502017, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.comment_button_2 -> {
                    UnifyJumpHandler.INS.jump(activity, ob.target.comment_route, false)
                    StatUtil.onEvent(51502019, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.like_button_2 -> {
                    likeItem(ob)
                    StatUtil.onEvent(51502018, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.share_button_2 -> {
                    if (ensureLogin("share")) {
                        shareTopic(ob)
                        StatUtil.onEvent(51502020, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                    }
                }
                R.id.like_button -> {
                    toggleLike(ob, adapter, position)
                }
                R.id.more_button -> {
                    showMoreDialog(ob, position)
                }
            }
            // Topic row without image containers, with the same actions as type 2.
            8 -> when (view.id) {
                R.id.recommend_more -> {
                    UnifyJumpHandler.INS.jump(activity, ob.topic_route, false)
                    StatUtil.onEvent(51502016, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.root_view -> {
                    UnifyJumpHandler.INS.jump(activity, ob.target.route, false)
                    StatUtil.onEvent(51502017, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.comment_button_2 -> {
                    UnifyJumpHandler.INS.jump(activity, ob.target.comment_route, false)
                    StatUtil.onEvent(51502019, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.like_button_2 -> {
                    likeItem(ob)
                    StatUtil.onEvent(51502018, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                }
                R.id.share_button_2 -> {
                    if (ensureLogin("share")) {
                        shareTopic(ob)
                        StatUtil.onEvent(51502020, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
                    }
                }
                R.id.like_button -> {
                    toggleLike(ob, adapter, position)
                }
                R.id.more_button -> {
                    showMoreDialog(ob, position)
                }
            }
        }
    }

    /*快捷分享*/
    private fun shareTopic(ob: UserDetailDynamicEntity.Ob) {
        // Builds a share of kind "topic_content" for the row's target id from the feeds place;
        // unlike the video share it carries no dm ids.
        val body = RequestShareBody()
        body.id = "" + ob.target.id
        body.kind = "topic_content"
        body.place = ColorvPlace.feeds.name
        context?.let { CommonShareActivity.showActivity(it, body) }
    }

    /**
     * Fills the "{text}" placeholder of the expired-share message with valuesStr using a
     * case-sensitive replace; confirm opens the VIP center for the feeds place and cancel only
     * closes the dialog.
     */
    private fun showExpiredDialog(valuesStr: String) {
        val dialog = CommonDialog(context)
        dialog.setMessage(MyApplication.getToString(R.string.share_expired_dialog_body).replace("{text}", valuesStr, false))
        dialog.setListener(object : CommonDialog.CommonDialogListener {
            override fun onCancel() {

            }

            override fun onConfirm() {
                NewVipCenterActivity.showActivity(context, ColorvPlace.feeds.name)
            }
        })
        dialog.show()
    }

    /**
     * Offers "report" and "cancel" only when the row's author is someone other than the current
     * user; on the user's own rows the more button does nothing.
     */
    private fun showMoreDialog(ob: UserDetailDynamicEntity.Ob, position: Int) {
        if (ob.user.id != ServerHandler.getCurrentUserId()) {
            val popDialog = BottomPopDialog(activity)
            val items = java.util.ArrayList<PopItem>()
            items.add(PopItem("report", "举报", resources.getColor(R.color.text_cancel)))
            items.add(PopItem("cancel", "取消", resources.getColor(R.color.text_cancel)))
            popDialog.setItems(items)
            popDialog.setItemListener { popItem -> onReportChosen(ob, popItem) }
            popDialog.show()
        }
    }

    private fun onReportChosen(ob: UserDetailDynamicEntity.Ob, popItem: PopItem) {
        // Only "report" acts, and only once AppUtil.afterLogin lets it through. The kind comes
        // from itemType: 1 gives "live", 0 gives "video" and anything else keeps "content", so a
        // type 4 topic row is reported as "content".
        if ("report" == popItem.key && AppUtil.afterLogin(activity)) {
            var report_kind = "content"
            when (ob.itemType) {
                1 -> {
                    report_kind = "live"
                }
                0 -> {
                    report_kind = "video"
                }
            }
            CommonReportActivity.showActivity(activity, ob.target.id, report_kind)
        }
    }

    /**
     * Returns true when logged in; otherwise it opens login with action as the entry name and
     * returns false so the caller stops.
     */
    private fun ensureLogin(action: String): Boolean {
        return if (!ServerHandler.isLoggedIn()) {
            DefaultWechatLoginActivity.showActivity(context, action, false)
            false
        } else {
            true
        }
    }

    /**
     * When logged in, starts a LikeTask. When logged out, ensureLogin has already opened login,
     * and the row is kept with flag 0 so a later "login" LoginEvent calls likeItem again with it.
     */
    private fun likeItem(ob: UserDetailDynamicEntity.Ob) {
        if (ensureLogin("like")) {
            LikeTask(ob, this@UserDynamicFragment).execute()
            return
        }
        pendingLikeFlag = 0
        pendingLikeItem = ob
    }

    /**
     * Sends one like or unlike for a row off the main thread and updates the row on success; it is
     * a nested class, not an inner one, so it reaches the fragment only through the reference
     * passed in.
     */
    private class LikeTask internal constructor(private val item: UserDetailDynamicEntity.Ob, private val fragment: UserDynamicFragment) : AsyncTask<String, Void, Boolean>() {

        override fun doInBackground(vararg params: String): Boolean? {
            // Runs on a background thread; the second argument is true while the row is not yet
            // liked, so the same call either likes or unlikes, and the dm ids come from mData.
            return ServerApi.likeQuan(item.quan_id, item.liked == 0, ColorvPlace.feeds.name, fragment.mData.dm_trace_id, fragment.mData.dm_scene_id, item.dm_item_id)
        }

        /**
         * Runs on the main thread and clears the pending like whether or not the request
         * succeeded.
         */
        override fun onPostExecute(result: Boolean) {
            fragment.pendingLikeFlag = -1
            fragment.pendingLikeItem = null
            if (result) {
                // Flips liked between 0 and 1 and moves the count the same way: liked 0 with count
                // 5 becomes liked 1 with count 6, and back again; a failed request changes
                // nothing.
                item.liked = 1 - item.liked
                if (item.liked == 1) {
                    item.like_count = item.like_count + 1
                } else {
                    item.like_count = item.like_count - 1
                }
                fragment.mAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Requests the first page with seq 0 and 20 rows; the result arrives through showData or
     * showErrorView.
     */
    private fun loadData() {
        val disposable = mPresenter.loadDynamic(userId, 0, 20)
        disposables.add(disposable)
    }

    /**
     * Replaces the whole list with a first page. Auto-play is stopped before the swap and started
     * after it so it works on the new rows. lastSeq is taken from the last row, or 0 when empty,
     * ready for onLoadMore.
     */
    override fun showData(data: UserDetailDynamicEntity) {
        mAutoPlayPresenter.stopAutoPlay()
        loadingView?.visibility = View.GONE
        errorView?.visibility = View.GONE
        mData = data
        mAdapter.replaceData(data.obs)
        lastSeq = if (data.obs.isNotEmpty()) data.obs.last().seq else 0
        mAutoPlayPresenter.startAutoPlay()
        hasLoaded = false
    }

    /**
     * Sets up the list once per view. It needs recyclerView bound first, because of the !!, and
     * must run before loadData because showData uses mAdapter and the auto-play helper. It also
     * registers for EventBus, which onDestroyView undoes.
     */
    fun initViews() {
        pendingLikeFlag = -1
        pendingLikeItem = null
        mAutoPlayPresenter = AutoPlayHelper(recyclerView!!)
        org.greenrobot.eventbus.EventBus.getDefault().register(this)
        reloadButton?.setOnClickListener { v -> onReloadClick(v) }
        recyclerView?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        mAdapter = UserDynamicNewAdapter(java.util.ArrayList<MultiItemEntity>(), userId, source)
        // 让子view响应item的点击事件
        mAdapter.addChildClickViewIds(R.id.root_view)
        (recyclerView?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // The empty view is inflated against the list's parent only for layout params and is not
        // attached; the adapter shows it when it holds no rows.
        val noDataView = (MyApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.live_pk_order_empty, recyclerView?.parent as ViewGroup, false)
        val tvEmptyText = noDataView.findViewById<TextView>(R.id.text_empty)
        tvEmptyText.text = "暂无动态，快去和好友互动吧"
        mAdapter.setEmptyView(noDataView)
        val footView = (MyApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.live_pk_order_load_header, recyclerView?.parent as ViewGroup, false)
        mAdapter.setFooterView(footView)
        // This fragment handles load-more, and turning off isEnableLoadMoreIfNotFullPage stops
        // load-more from firing when the rows don't fill the screen.
        mAdapter.loadMoreModule.setOnLoadMoreListener(this)
        mAdapter.loadMoreModule.loadMoreView = LoadMoreFooterAltView()
        mAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        recyclerView?.adapter = mAdapter
        // Sends every child tap to onItemChildClick with the adapter and position.
        mAdapter.setOnItemChildClickListener { baseQuickAdapter, view, i -> onItemChildClick(baseQuickAdapter, view, i) }
        recyclerView?.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Resumes auto-play only once scrolling has settled.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mAutoPlayPresenter.startAutoPlay()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Passes true when the list moves with positive dy and false otherwise.
                mAutoPlayPresenter.onScrollDirection(dy > 0)
            }
        })
        (mAdapter as UserDynamicNewAdapter).setOnGoDetail(object : AutoPlayCallback {
            // Auto-play detail jump: it records the row in currentItem and then opens the same
            // target as a video row's root tap, so "story" opens VideoDetailActivity and anything
            // else follows video_route.
            override fun onAutoPlay(item: AutoPlayEntity) {
                val ob = item as UserDetailDynamicEntity.Ob
                currentItem = ob
                if ("story" == ob.target.race) {
                    VideoDetailActivity.showActivity(context, ob.target.id, "", false, false)
                } else {
                    UnifyJumpHandler.INS.jump(context, ob.target.video_route, false)
                }
            }
        })
    }

    /**
     * Flips is_pressed locally and redraws only that row, with no server call; repeated taps
     * alternate between true and false.
     */
    private fun toggleLike(ob: UserDetailDynamicEntity.Ob, adapter: BaseQuickAdapter<*, *>, position: Int) {
        ob.is_pressed = !ob.is_pressed
        adapter.notifyItemChanged(position)
        StatUtil.onEvent(51502017, mapOf("userId" to userId.toString(), "topicId" to ob.quan_id.toString(), "type" to ob.target_type, "contentId" to ob.target.id.toString()))
    }

    //================================================================================
    // load more
    //================================================================================
    override fun afterLoadMoreError(e: Throwable) {
        // Marks the load-more footer as failed; the rows and lastSeq stay as they were, so the
        // next attempt repeats the same cursor.
        mAdapter.loadMoreModule.loadMoreFail()
    }

    /**
     * Resets paging: load-more is turned on and not ended, the count goes to 0 and the cursor to
     * 0.
     */
    override fun beforeInitData() {
        mAdapter.loadMoreModule.isEnableLoadMore = true
        isLoadEnd = false
        loadedCount = 0
        lastSeq = 0
    }

    /**
     * Appends the next page. A short page ends paging: 13 rows against a pageSize of 20 sets
     * isLoadEnd, and the next onLoadMore calls loadMoreEnd. Exactly 20 rows keeps paging on, so
     * only a later empty page ends it, and that page also resets lastSeq to 0.
     */
    override fun appendData(data: UserDetailDynamicEntity) {
        isLoadEnd = data.obs.size < pageSize
        mAdapter.addData(data.obs)
        loadedCount += data.obs.size
        lastSeq = if (data.obs.isNotEmpty()) data.obs.last().seq else 0
        mAdapter.loadMoreModule.loadMoreComplete()
    }

    /**
     * Inflates the layout without attaching it; the views inside are looked up later in
     * onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(R.layout.fragment_user_dynamic, container, false)
        return mRootView
    }

    /**
     * Drops any like waiting for login and unregisters from EventBus, the reverse of the
     * registration in initViews.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        pendingLikeFlag = -1
        pendingLikeItem = null
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
    }

    override fun onLoadMore() {
        //防止第一次进入，没有数据时，出现出现加载更多
        if (mAdapter.data.size < pageSize) {
            // A list shorter than a full page stops load-more here; for example, a first page of 7
            // rows never requests a second one.
            mAdapter.loadMoreModule.loadMoreEnd(false)
            return
        }

        // The last appended page was short, so there is nothing more to fetch.
        if (isLoadEnd) {
            mAdapter.loadMoreModule.loadMoreEnd()
            return
        }

        // Asks for 20 rows after lastSeq; the result arrives through appendData or
        // afterLoadMoreError.
        val disposable = mPresenter.loadDynamic(userId, lastSeq, 20)
        disposables.add(disposable)
    }

    override fun onPause() {
        super.onPause()
        // Stops auto-play while the fragment is paused; onResume starts it again.
        mAutoPlayPresenter.stopAutoPlay()
        Log.d("auto_play", "onPause")
    }

    /**
     * Adds num × price to every row whose target id equals the event's item id, going to
     * diamond_count for kind "diamond_gift" and to bean_count otherwise; for example, 3 gifts
     * priced 10 add 30. The whole list is then redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: VideoSendGiftEvent) {
        for (item in mAdapter.data) {
            val ob = item as UserDetailDynamicEntity.Ob
            val price = event.videoGiftItem.price.toInt()
            if (ob.target.id == event.itemId) {
                if (event.videoGiftItem.kind == "diamond_gift") {
                    ob.diamond_count = ob.diamond_count + event.num * price
                } else {
                    ob.bean_count = ob.bean_count + event.num * price
                }
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // Stopping first and then starting restarts auto-play, so it looks again at the rows
        // visible after resume.
        mAutoPlayPresenter.stopAutoPlay()
        mAutoPlayPresenter.startAutoPlay()
    }

    /**
     * Binds the four views by id, where each cast throws if the layout holds a different type,
     * then builds the presenter and calls initViews and loadData in that order.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        reloadButton = view.findViewById<View>(R.id.reload_button) as TextView
        recyclerView = view.findViewById<View>(R.id.list_view) as RecyclerView
        loadingView = view.findViewById<View>(R.id.loading_layout) as RelativeLayout
        errorView = view.findViewById<View>(R.id.error_layout) as LinearLayout
        mPresenter = UserDetailDynamicPresenter(this)

        initViews()
        loadData()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Stops auto-play when the fragment becomes hidden while hasLoaded is false.
        if (!isVisibleToUser && !hasLoaded) {
            mAutoPlayPresenter.stopAutoPlay()
        }
    }

    override fun showErrorView() {
        // Hides the loading layout and shows the error layout, whose reload button calls
        // onReloadClick.
        loadingView?.visibility = View.GONE
        errorView?.visibility = View.VISIBLE
    }

    override fun showTip(msg: String) {
        // Shows the presenter's message as a short toast.
        ToastUtils2.showShortToast(msg)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(commonShareDeleteEvent: CommonShareDeleteEvent) {
        //删除后刷新列表
        val iterator = mAdapter.data.iterator()
        run {
            while (iterator.hasNext()) {
                val dynamicItem = iterator.next() as UserDetailDynamicEntity.Ob
                // Removes the first row whose target id, written as text, equals the deleted id,
                // then redraws and stops; with no match the list is unchanged.
                if ("" + dynamicItem.target.id == commonShareDeleteEvent.id) {
                    iterator.remove()
                    mAdapter.notifyDataSetChanged()
                    return@run
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: LoginEvent) {
        // Replays the like saved by likeItem only for a "login" event and only while
        // pendingLikeFlag is 0; every other case is ignored.
        if ("login" == event.msg && pendingLikeFlag == 0) {
            pendingLikeItem?.let { likeItem(it) }
        }
    }

    /*数据同步*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: SynchronizationEvent) {
        // Applies a count change from another screen to currentItem. For shares and comments,
        // operation is added on both the row and its target; for plays, only on the target. For
        // likes, an operation of -1 sets liked to 0, any other value sets it to 1, and like_count
        // moves by operation. Other types change nothing but still redraw.
        when (event.type) {
            SynchronizationEvent.EventType.ShareCount -> {
                currentItem.share_count += event.operation
                currentItem.target.share_count += event.operation
            }
            SynchronizationEvent.EventType.CommentCount -> {
                currentItem.comments_count += event.operation
                currentItem.target.comments_count += event.operation
            }
            SynchronizationEvent.EventType.PlayCount -> {
                currentItem.target.play_count += event.operation
            }
            SynchronizationEvent.EventType.LikeCount -> {
                currentItem.liked = if (event.operation == -1) 0 else 1
                currentItem.like_count += event.operation
            }
            else -> {
            }
        }
        mAdapter.notifyDataSetChanged()
    }
}
