/*
 * Shows a user's topic posts in a paged RecyclerView that auto-plays videos as the list scrolls.
 * onCreateView creates the TopicPresenter, and onViewCreated then builds the list and requests the
 * first page; the presenter answers through the TopicView callbacks showTopics, appendTopics,
 * showNetError and onLoadMoreError. Paging rests on the lastSeq cursor and the noMoreData flag.
 * EventBus is registered for the life of the view: a login event resumes a share that was waiting
 * for login, and gift and synchronization events update counters on the loaded items.
 */
package cn.galvivo.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.contract.view.TopicView
import cn.galvivo.bean.PopStringItem
import cn.galvivo.bean.UserDetailTopicEntity
import cn.galvivo.bean.eventbus.LoginEvent
import cn.galvivo.bean.eventbus.VideoSendGiftEvent
import cn.galvivo.consts.ColorvPlace
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity
import cn.galvivo.modules.main.model.bean.RequestShareBody
import cn.galvivo.modules.main.model.bean.SynchronizationEvent
import cn.galvivo.modules.main.presenter.AutoPlayPresenter
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.mvp.presenter.TopicPresenter
import cn.galvivo.net.UserSession
import cn.galvivo.ui.activity.CommonShareActivity
import cn.galvivo.ui.adapter.UserTopicAdapter
import cn.galvivo.ui.dialog.OptionsDialog
import cn.galvivo.ui.view.CustomLoadMoreView
import cn.galvivo.util.EventTracker
import cn.galvivo.util.MessageDialog

import com.blankj.utilcode.util.U
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

import kotlinx.android.synthetic.main.fragment_user_topic.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("ValidFragment")
class UserTopicFragment : BaseFragment(), TopicView, BaseQuickAdapter.RequestLoadMoreListener {
    lateinit var mRootView: View
    lateinit var mPresenter: TopicPresenter
    lateinit var topicData: UserDetailTopicEntity
    /**
     * Threshold for a full page. The request size is hard-coded as 20 in loadTopics calls, so the
     * two values must stay equal.
     */
    private var pageSize: Int = 20
    /**
     * Seq of the last loaded item, passed to loadTopics as the cursor for the next page; 0
     * requests the first page.
     */
    private var lastSeq: Int = 0
    /**
     * Counts items added by appendTopics only; resetPaging sets it back to zero.
     */
    private var loadedCount = 0
    /**
     * Set when a page came back with fewer than pageSize items, which ends load-more on the next
     * request.
     */
    private var noMoreData = false
    lateinit var mAdapter: BaseQuickAdapter<MultiItemEntity, BaseViewHolder>
    lateinit var mAutoPlayPresenter: AutoPlayPresenter

    /**
     * Cleared once showTopics resumes playback; setUserVisibleHint only pauses while it is false.
     */
    private var autoPlayPaused = false
    // -1: nothing pending, 0: run the topic task once the user has logged in
    var pendingAction: Int = 0
    /**
     * Topic whose ShareTask waits for login; it is only used together with pendingAction == 0.
     */
    var pendingTopic: UserDetailTopicEntity.Ob? = null

    /**
     * When the user is not logged in, this opens the login screen and returns false, so the caller
     * has to defer its action until a LoginEvent arrives.
     */
    private fun checkLogin(): Boolean {
        if (UserSession.isLogin()) {
            return true
        } else {
            RegisterAndLoginActivity.start(context, true, false)
            return false
        }
    }

    /**
     * Starts from cursor 0; the request is kept in compositeDisposable with the later page
     * requests.
     */
    private fun loadFirstPage() {
        compositeDisposable.add(mPresenter.loadTopics(userId, 0, 20))
    }

    private fun initViews() {
        // Clears any pending share before subscribing, so a topic stored under an earlier view
        // cannot be run by a later login event.
        pendingAction = -1
        pendingTopic = null
        mAutoPlayPresenter = AutoPlayPresenter(rv_list)
        // Paired with unregister in onDestroyView, so each view lifetime registers once; EventBus
        // throws if the same subscriber registers twice.
        EventBus.getDefault().register(this)

        tv_retry.setOnClickListener(RetryClickListener(this))

        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rv_list.layoutManager = layoutManager

        val listEntity = ArrayList<MultiItemEntity>()

        mAdapter = UserTopicAdapter(listEntity, getPageName())


        // Turning off change animations keeps rows from flashing when notifyItemChanged or
        // notifyDataSetChanged redraws updated counters.
        val itemAnimator = rv_list.itemAnimator as SimpleItemAnimator
        itemAnimator.supportsChangeAnimations = false

        rv_list.setItemViewCacheSize(100)
        // The parent is passed only for layout params; attachToRoot is false because the adapter
        // attaches the view itself.
        val emptyView = activity!!.layoutInflater.inflate(R.layout.view_no_data, rv_list.parent as ViewGroup, false)

        val tvEmptyMsg = emptyView.findViewById<TextView>(R.id.tv_empty)
        tvEmptyMsg.text = "暂无帖子，快去发帖吧"
        mAdapter.emptyView = emptyView


        val footerView = activity!!.layoutInflater.inflate(R.layout.view_loading_progressbar, rv_list.parent as ViewGroup, false)
        mAdapter.setFooterView(footerView)
        mAdapter.setOnLoadMoreListener(this, rv_list)
        mAdapter.setLoadMoreView(CustomLoadMoreView())
        // Keeps the adapter from firing load-more while the loaded items don't fill the screen.
        mAdapter.disableLoadMoreIfNotFullPage()
        rv_list.adapter = mAdapter

        mAdapter.setOnItemChildClickListener(ItemChildClickListener(this))

        //自动播放滑动监听
        rv_list.addOnScrollListener(AutoPlayScrollListener(this))

        (mAdapter as UserTopicAdapter).onGoDetail = LoadMoreListener(this)
    }

     /**
      * The template's "{text}" placeholder is replaced with the given type before the dialog is
      * shown.
      */
     private fun showExpiredDialog(type: String) {
        val dialog = MessageDialog(context)
        dialog.setMessage(MyApplication.getResString(R.string.video_gift_expired).replace("{text}", type))
        dialog.setListener(ExpireDialogListener(this))
        dialog.show()
    }

    /**
     * Restores the values that onLoadMoreRequested and appendTopics depend on to their first-page
     * state, and turns load-more back on.
     */
    override fun resetPaging() {
        mAdapter.setEnableLoadMore(true)
        noMoreData = false
        loadedCount = 0
        lastSeq = 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mRootView = inflater.inflate(R.layout.fragment_user_topic, container, false)
        // Created here because onViewCreated, which runs afterwards, uses it in loadFirstPage.
        mPresenter = TopicPresenter(this)
        return mRootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        pendingAction = -1
        pendingTopic = null
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: LoginEvent) {
        // The pending state is cleared before executeAfterLogin, which stores it again if the user
        // is still not logged in.
        if (event.msg == "login" && pendingAction == 0 && pendingTopic != null) {
                val topic = pendingTopic!!
                pendingAction = -1
                pendingTopic = null
                executeAfterLogin(topic)
        }
    }

    override fun onLoadMoreRequested() {
        // Example: a first page of 12 items gives 12 < 20, so load-more ends without a request.
        // With 20 items and noMoreData false, the next page is requested from lastSeq.
        if (mAdapter.data.size < pageSize) {
            mAdapter.loadMoreEnd(false)
            return
        }
        if (noMoreData) {
            mAdapter.loadMoreEnd()
            return
        }
        compositeDisposable.add(mPresenter.loadTopics(userId, lastSeq, 20))
    }

    override fun onPause() {
        super.onPause()
        mAutoPlayPresenter.pause()
        Log.d("auto_play", "onPause");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: VideoSendGiftEvent) {
        // Every adapter item is cast to Ob, so the list may hold only that type.
        for (topicItem in mAdapter.getData()) {
            val item = topicItem as UserDetailTopicEntity.Ob
            // The price string is parsed for every item; a value that is not an integer throws
            // NumberFormatException.
            val price = Integer.parseInt(event.videoGiftItem.price)
            // Example: num 3 and price 10 add 30 to diamond_count for kind "diamond_gift", and to
            // bean_count for any other kind.
            if (item.target.id == event.itemId)
                if (event.videoGiftItem.kind == "diamond_gift")
                    item.diamond_count = item.diamond_count + event.num * price
                else
                    item.bean_count = item.bean_count + event.num * price
        }
        mAdapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // 重新播放
        mAutoPlayPresenter.pause()
        mAutoPlayPresenter.resume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        loadFirstPage()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // setUserVisibleHint can run before the view exists; the isInitialized check avoids
        // touching the presenter before initViews has set it.
        if (!isVisibleToUser && !autoPlayPaused && ::mAutoPlayPresenter.isInitialized) {
            mAutoPlayPresenter.pause()
        }
    }

    private fun shareTopic(topic: UserDetailTopicEntity.Ob) {
        val shareBody = RequestShareBody()
        shareBody.id = "" + topic.target.id
        shareBody.kind = "topic_content"
        shareBody.place = ColorvPlace.feeds.name
        CommonShareActivity.launch(context, shareBody)
    }

    private fun toggleLike(geyiItem: UserDetailTopicEntity.Ob, adapter: BaseQuickAdapter<Any, BaseViewHolder>, position: Int) {
        // The like state changes only locally, and the row is redrawn at its adapter position. The
        // tracking event records the user, topic, type and content ids.
        geyiItem.is_pressed = !geyiItem.is_pressed
        adapter.notifyItemChanged(position)
        val parameters = mapOf("userId" to userId.toString(),"topicId" to geyiItem.quan_id.toString(), "type" to geyiItem.target_type,"contentId" to geyiItem.target.id.toString())
        EventTracker.track(51502017, parameters)
    }

    override fun showTopics(data: UserDetailTopicEntity) {
        // Playback is paused while the list is replaced and resumed after it. The loading and
        // error pages are hidden.
        mAutoPlayPresenter.pause()
        mRootView.findViewById<RelativeLayout>(R.id.loading_page).visibility = View.GONE
        mRootView.findViewById<LinearLayout>(R.id.net_error_page).visibility = View.GONE
        topicData = data

        val topicItems = data.obs
        mAdapter.replaceData(topicItems)
        val last = if (topicItems.isNotEmpty()) topicItems.last() else null
        // An empty result resets the cursor to 0, so load-more starts again from the first page.
        lastSeq = last?.seq ?: 0
        mAutoPlayPresenter.resume()
        autoPlayPaused = false
    }

    private fun executeAfterLogin(topic: UserDetailTopicEntity.Ob) {
        if(checkLogin()){
            ShareTask(this, topic).execute()
       }else{
            pendingAction = 0
            pendingTopic = topic
       }

    }

    override fun appendTopics(data: UserDetailTopicEntity) {
        val size = data.obs.size
        // Example: a page of 7 items sets noMoreData, and the next onLoadMoreRequested calls
        // loadMoreEnd instead of requesting.
        noMoreData = size < pageSize

        val topicItems = data.obs
        mAdapter.addData(topicItems)
        loadedCount += topicItems.size
        val last = if (topicItems.isNotEmpty()) topicItems.last() else null
        // The cursor always follows the newest appended page. An empty page keeps the current cursor.
        lastSeq = last?.seq ?: lastSeq

        // Tells the adapter that this request has finished, so scrolling can ask for the next
        // page.
        mAdapter.loadMoreComplete()
    }

    override fun onLoadMoreError(e: Throwable) {
        mAdapter.loadMoreFail()
    }

    override fun showToast(msg: String) {
        U.a(msg)
    }

    override fun showNetError() {
        mRootView.findViewById<RelativeLayout>(R.id.loading_page).visibility = View.GONE
        mRootView.findViewById<LinearLayout>(R.id.net_error_page).visibility = View.VISIBLE
    }

    /**
     * Must be assigned before any SynchronizationEvent arrives, because reading an unassigned
     * lateinit property throws.
     */
    lateinit var selectedTopic: UserDetailTopicEntity.Ob
    /**
     * Used in every page request and in like tracking.
     */
    var userId: Int = 0

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: SynchronizationEvent) {
        when (event.type) {
            SynchronizationEvent.EventType.LikeCount -> {
                // An operation of -1 marks the item unliked and any other value marks it liked;
                // e.g. +1 sets liked to 1 and raises like_count by one.
                selectedTopic.liked = if (event.operation == -1) 0 else 1
                selectedTopic.like_count += event.operation
            }
            SynchronizationEvent.EventType.PlayCount -> selectedTopic.target.play_count += event.operation
            SynchronizationEvent.EventType.CommentCount -> {
                selectedTopic.comments_count += event.operation
                selectedTopic.target.comments_count += event.operation
            }
            SynchronizationEvent.EventType.ShareCount -> {
                selectedTopic.share_count += event.operation
                selectedTopic.target.share_count += event.operation
            }
            else -> {
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    private fun showTopicMenu(topic: UserDetailTopicEntity.Ob, position: Int) {
        val authorId = topic.user.id
        val currentUserId = UserSession.currentUserId()

        // The menu, which has only a cancel entry, opens only when nobody is logged in or the
        // viewer is not the author; on the user's own topic nothing happens.
        if (currentUserId == null || authorId != currentUserId) {
            val optionsDialog = OptionsDialog(activity)
            val payPopList = ArrayList<PopStringItem>()
            payPopList.add(PopStringItem("cancel", "取消", resources.getColor(R.color.color_07BB06)))
            optionsDialog.setItems(payPopList)
            optionsDialog.setListener(TopicMenuListener(this, topic))
            optionsDialog.show()
        }
    }
}
