/*
 * Shows a user's published videos as a paged vertical list, grouped by day, with a date title row
 * before each day's videos. onViewCreated binds the views, creates the presenter, configures the
 * adapter and requests the first page. The presenter answers through showFirstPage,
 * showMoreVideos, showErrorView, showTip and afterLoadMoreError. Paging sends lastSeq, the seq of
 * the last video received, as the cursor for the next request, and noMoreData stops requests after
 * a page comes back with no days. AutoPlayHelper is reset and asked to check visible items on
 * scroll idle, resume, pause and visibility changes.
 */
package cn.galvivo.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import analytics2.StatUtil

import app.business.AutoPlayCallback
import app.business.AutoPlayHelper

import cn.galvivo.R
import cn.galvivo.bean.AutoPlayEntity
import cn.galvivo.bean.UserDetailVideoDateTitleItemEntity
import cn.galvivo.bean.UserDetailVideoEntity
import cn.galvivo.bean.UserDetailVideoEntity.Video.Data
import cn.galvivo.modules.main.ui.activity.VideoVerifyActivity
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.modules.story.ui.activity.VideoDetailActivity
import cn.galvivo.mvp.presenter.UserDetailVideoPresenter
import cn.galvivo.ui.adapter.UserWorkAdapter
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.ui.view.LoadMoreFooterAltView
import cn.galvivo.util.LogUtil
import cn.galvivo.util.NumberFormatUtil
import cn.galvivo.util.ToastUtil

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import contract.UserDetailVideoView

@SuppressLint("ValidFragment")
class UserWorkFragment : BaseFragment(), UserDetailVideoView, OnLoadMoreListener {
    /**
     * Set only by showMoreVideos when a page has zero day groups, read by onLoadMore and cleared
     * by beforeInitData.
     */
    @JvmField var noMoreData = false
    /**
     * showFirstPage clears this; while it is true, hiding the fragment does not reset the
     * auto-play items.
     */
    @JvmField var needsRefresh = false

    lateinit var mRootView: View
    @JvmField var recyclerView: RecyclerView? = null
    @JvmField var retryView: TextView? = null
    @JvmField var loadingLayout: RelativeLayout? = null
    @JvmField var errorLayout: LinearLayout? = null

    /**
     * Sent with every loadVideo request and the click statistics event; it stays 0 until assigned.
     */
    @JvmField var userId: Int = 0
    var presenter: UserDetailVideoPresenter? = null
    private var adapter: BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>? = null
    private var autoPlayHelper: AutoPlayHelper? = null

    /**
     * Sums data.videos.size for each extra page, so it counts day groups rather than single
     * videos.
     */
    @JvmField var loadedVideoCount: Int = 0
    @JvmField var lastSeq: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_user_work, container, false)
        mRootView = view
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The views must be bound before initViews, because AutoPlayHelper is built from
        // recyclerView with a non-null assertion.
        recyclerView = view.findViewById(R.id.recycler_view)
        retryView = view.findViewById(R.id.tv_transcode_problem_link)
        loadingLayout = view.findViewById(R.id.rl_progress)
        errorLayout = view.findViewById(R.id.ll_show_link_on_error)
        presenter = UserDetailVideoPresenter(this)
        // Setup runs before the first request, so the adapter exists by the time results are
        // delivered.
        initViews()
        loadWorks()
    }

    private fun loadWorks() {
        // Cursor 0 asks for the first page of 10; the returned disposable goes into
        // compositeDisposable with the fragment's other subscriptions, and a null result is
        // skipped.
        val d = presenter?.loadVideo(userId, 0, 10)
        if (d != null) compositeDisposable.add(d)
    }

    private fun initViews() {
        autoPlayHelper = AutoPlayHelper(recyclerView!!)
        // Retry switches back to the loading state and asks for the first page again.
        retryView?.setOnClickListener {
            loadingLayout?.visibility = View.VISIBLE
            errorLayout?.visibility = View.GONE
            loadWorks()
        }
        recyclerView?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        adapter = UserWorkAdapter(ArrayList<MultiItemEntity>(), getPageName())
        // The empty view is inflated with the list's parent only for layout params and is not
        // attached; the adapter shows it when it has no data.
        var emptyView = activity?.layoutInflater?.inflate(R.layout.publish_item_header, recyclerView?.parent as ViewGroup, false)
        (emptyView?.findViewById(R.id.message_tip) as TextView?)?.text = "暂无视频"
        if (emptyView != null) adapter?.setEmptyView(emptyView)
        // The same variable is reused for the footer view.
        emptyView = activity?.layoutInflater?.inflate(R.layout.publish_item_footer, recyclerView?.parent as ViewGroup, false)
        if (emptyView != null) adapter?.setFooterView(emptyView)
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        adapter?.loadMoreModule?.setLoadMoreView(LoadMoreFooterAltView())
        // With this off, load-more does not fire when the first page does not fill the screen.
        adapter?.loadMoreModule?.setEnableLoadMoreIfNotFullPage(false)
        recyclerView?.adapter = adapter
        // Only these child ids reach the child click listener below.
        adapter?.addChildClickViewIds(R.id.ib_play, R.id.tv_guide_auth)
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.ib_play -> {
                    // This cast expects the play button to appear only on video rows, never on
                    // date title rows.
                    val v = adapter.data[position] as Data
                    openVideo(v)
                }
                R.id.tv_guide_auth -> {
                    StatUtil.onEvent(52509002)
                    VideoVerifyActivity.launchActivity(context, false)
                }
            }
        }

        // On scroll idle, visible items are checked again; while moving, a positive dy (scrolling
        // toward later rows) sets reverse scanning.
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    autoPlayHelper?.checkVisibleItems()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                autoPlayHelper?.setReverseScan(dy > 0)
            }
        })

        (adapter as UserWorkAdapter).setOnGoDetail(object : AutoPlayCallback {
            // The adapter's auto-play callback opens the item through the same path as a play tap.
            override fun onAutoPlay(item: AutoPlayEntity) {
                openVideo(item as Data)
            }
        })
    }

    /**
     * A "story" target opens the detail screen by id, and any other race goes through the unified
     * router with videoRoute; both branches then log the same event with userId, type and content
     * id.
     */
    private fun openVideo(v: Data) {
        if ("story" == v.target.race) {
            //视频
            VideoDetailActivity.showActivity(context, v.target.id, "", false, false)
        } else {
            UnifyJumpHandler.INS.jump(context, v.target.videoRoute, false)
        }
        StatUtil.onEvent(51502023, hashMapOf(
                "userId" to userId.toString(),
                "type" to v.targetType,
                "contentId" to v.target.id.toString()
        ))
    }

    /**
     * Hides the loading and error views, replaces the header with fresh counts, and replaces all
     * rows.
     */
    override fun showFirstPage(data: UserDetailVideoEntity) {
        loadingLayout?.visibility = View.GONE
        errorLayout?.visibility = View.GONE
        val header = activity?.layoutInflater?.inflate(R.layout.item_user_detail_video_header, recyclerView?.parent as ViewGroup, false)
        val textPlayCount = header?.let { it.findViewById<View>(R.id.tv_user_detail_video_count) as TextView }
        val textVideoCount = header?.let { it.findViewById<View>(R.id.tv_user_detail_play_count) as TextView }
        // The non-null assertion throws if the fragment is detached when the first page arrives.
        val iconTypeFont = activity?.let { ResourcesCompat.getFont(it, R.font.iconfont) }!!
        textPlayCount?.typeface = iconTypeFont
        textVideoCount?.typeface = iconTypeFont
        textPlayCount?.text = NumberFormatUtil.formatCount(data.videoCount)
        textVideoCount?.text = NumberFormatUtil.formatCount(data.playCount)
        if (header != null) adapter?.setHeaderView(header)
        // each day becomes a date title row followed by that day's videos
        val items: MutableList<MultiItemEntity> = data.videos.flatMap {
            ArrayList<MultiItemEntity>().apply {
                add(UserDetailVideoDateTitleItemEntity(it.day))
                addAll(it.data)
            }
        }.toMutableList()
        // Playing state is reset before the rows are replaced, and visible items are checked only
        // after the new rows are in place.
        autoPlayHelper?.resetPlayingItems()
        adapter?.replaceData(items)
        // seq of the last video is the cursor for the next page
        lastSeq = data.videos.lastOrNull()?.data?.lastOrNull()?.seq ?: 0
        autoPlayHelper?.checkVisibleItems()
        needsRefresh = false
    }

    override fun showMoreVideos(data: UserDetailVideoEntity) {
        // A page counts as the last one only when it holds no day groups at all; a short page
        // still allows another request.
        noMoreData = data.videos.size == 0
        val items: MutableList<MultiItemEntity> = data.videos.flatMap {
            ArrayList<MultiItemEntity>().apply {
                add(UserDetailVideoDateTitleItemEntity(it.day))
                addAll(it.data)
            }
        }.toMutableList()
        adapter?.addData(items)
        loadedVideoCount += data.videos.size
        lastSeq = data.videos.lastOrNull()?.data?.lastOrNull()?.seq ?: 0
        // Marks this load as finished so the module can trigger the next one.
        adapter?.loadMoreModule?.loadMoreComplete()
    }

    override fun showTip(msg: String) {
        ToastUtil.showShortToast(msg)
    }

    override fun showErrorView() {
        loadingLayout?.visibility = View.GONE
        errorLayout?.visibility = View.VISIBLE
    }

    /**
     * An empty list or a known end stops paging with loadMoreEnd(false); otherwise the next 10 are
     * requested after lastSeq.
     */
    override fun onLoadMore() {
        if (adapter != null) {
            val itemCount: Int = adapter!!.data.size
            if (itemCount == 0) {//都没有加载
                adapter!!.loadMoreModule.loadMoreEnd(false)
            } else if (noMoreData) {//没有更多
                adapter!!.loadMoreModule.loadMoreEnd(false)
            } else {
                val d = presenter?.loadVideo(userId, lastSeq, 10)
                if (d != null) {
                    compositeDisposable.add(d)
                }
            }
        }
    }

    /**
     * Puts the load-more footer into its failed state.
     */
    override fun afterLoadMoreError(e: Throwable) {
        adapter?.loadMoreModule?.loadMoreFail()
    }

    /**
     * Resets the paging cursor, the counters and the end flag, and turns load-more back on.
     */
    override fun beforeInitData() {
        adapter?.loadMoreModule?.setEnableLoadMore(true)
        noMoreData = false
        loadedVideoCount = 0
        lastSeq = 0
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // When the fragment is hidden, playing items are reset, unless a refresh is still pending.
        if (!isVisibleToUser && !needsRefresh) {
            autoPlayHelper?.resetPlayingItems()
        }
    }

    override fun onPause() {
        super.onPause()
        autoPlayHelper?.resetPlayingItems()
        LogUtil.log("auto_play", "onPause")
    }

    override fun onResume() {
        super.onResume()
        // Resets first and then checks again, so auto-play resumes only from the rows currently
        // visible.
        autoPlayHelper?.resetPlayingItems()
        autoPlayHelper?.checkVisibleItems()
    }

}
