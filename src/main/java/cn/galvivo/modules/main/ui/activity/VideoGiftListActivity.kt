/*
 * Shows the gift ranking for one video, paged. onCreate reads videoId from the intent, builds the
 * views, and initData asks GiftWallPresenter for the first page. Results come back through
 * showSuccessView or showFailureView. A success fills the header with video data, fills the
 * viewer's own ranking block, and then replaces or extends the rankings list. loadedCount is the
 * offset shared by every request path. Pull-to-refresh and send-gift events reset it to 0, so the
 * next success replaces the list instead of appending to it.
 */
package cn.galvivo.modules.main.ui.activity

import ads.GiftWallPresenter
import ads.GiftWallView
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.bean.eventbus.VideoSendGiftEvent
import cn.galvivo.modules.main.model.bean.DoerData
import cn.galvivo.modules.main.model.bean.GiftWallGiftListData
import cn.galvivo.modules.main.model.bean.Ranking
import cn.galvivo.modules.main.model.bean.VideoData
import cn.galvivo.modules.main.ui.adapter.VideoGiftListAdapter
import cn.galvivo.modules.main.ui.dialog.VideoSendGiftDialog
import cn.galvivo.net.ServerHandler
import cn.galvivo.ormlite.model.Slide
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.ui.view.HeadIconWithPendantView
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ToastUtil
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.DensityUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class VideoGiftListActivity : BaseActivity(), GiftWallView, View.OnClickListener {
    /**
     * 头像
     */
    private var headIconView: HeadIconWithPendantView? = null

    /**
     * 视频标题
     */
    private var videoNameView: TextView? = null

    /**
     * 创建者名字
     */
    private var userNameView: TextView? = null

    /**
     * 收礼金额，单位为钻石
     */
    private var diamondView: TextView? = null

    /**
     * 收礼豆数
     */
    private var beanView: TextView? = null

    /**
     * 礼物列表Adapter
     */
    private var adapter: VideoGiftListAdapter? = null

    /**
     * 打赏者列表
     */
    private var recyclerView: RecyclerView? = null

    /**
     * 刷新、加载控件
     */
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * 列表数据
     */
    private val rankings: MutableList<Ranking> = ArrayList()
    /**
     * True from the start of a pull-to-refresh until the next response or a load-more. While it is
     * set, further swipe gestures send no new request.
     */
    private var isRefreshing = false
    /**
     * Number of ranking rows received since the last reset. It is the offset of the next request,
     * so after two pages of 10 the next load asks from offset 20. A value of 0 also tells
     * showSuccessView to replace the list rather than append.
     */
    private var loadedCount = 0

    /**
     * 分页每页数据条数
     */
    private val pageSize = 10

    /**
     * 送礼Dialog
     */
    private var giftDialog: VideoSendGiftDialog? = null
    /**
     * Only set by bindVideoData, so the send-gift button does nothing until a response carrying
     * video_data has arrived.
     */
    private var slide: Slide? = null
    /**
     * Defaults to 0 when the intent has no extra. onClick will not open the gift dialog while it
     * is 0.
     */
    private var videoId = 0
    /**
     * Built on first use, which is the first refreshData call, with this activity as the view that
     * receives the load callbacks.
     */
    private val presenter by lazy {
        GiftWallPresenter(
            this@VideoGiftListActivity
        )
    }

    /**
     * 绑定打赏者信息
     */
    private fun bindDoerData(doerData: DoerData?) {
        val doerLayoutView: LinearLayout = findViewById(R.id.ll_doer)
        // The block is filled only for a logged-in user who has doer_data. In every other case the
        // whole layout is hidden.
        if (ServerHandler.isLoggedIn() && doerData != null) {
            val headIconView = findViewById<HeadIconWithPendantView>(R.id.doer_head_icon)
            val rankingView = findViewById<TextView>(R.id.tv_ranking)
            val diamondView = findViewById<TextView>(R.id.tv_amount)
            val beanView = findViewById<TextView>(R.id.tv_doer_bean)
            val noRankingView = findViewById<TextView>(R.id.tv_no_ranking)
            val groupView = findViewById<ConstraintLayout>(R.id.group_ranking)
            val sendGiftView = findViewById<ImageView>(R.id.iv_send_gift)
            sendGiftView.setOnClickListener(this)

            // 设置头像
            headIconView.setIconAndPendant(
                0, doerData.user.icon_url, doerData.user.pendant_url
            )

            // 设置排名
            if (doerData.rank == 0) {
                noRankingView.visibility = View.VISIBLE
                groupView.visibility = View.GONE
            } else {
                noRankingView.visibility = View.GONE
                groupView.visibility = View.VISIBLE
                rankingView.text = "位于榜单第" + doerData.rank + "位"
                diamondView.text = doerData.diamond.toString()
                beanView.text = doerData.bean_count.toString()
            }
        } else {
            doerLayoutView.visibility = View.GONE
        }
    }

    /**
     * 将视频信息设为列表头
     */
    private fun addHeaderView(recyclerView: RecyclerView?) {
        // Inflated against the RecyclerView for its layout params but not attached, because the
        // adapter attaches it as a header.
        val view = LayoutInflater.from(this)
            .inflate(R.layout.layout_video_gift_list_header, recyclerView, false)
        headIconView = view.findViewById(R.id.head_icon)
        videoNameView = view.findViewById(R.id.tv_video_name)
        userNameView = view.findViewById(R.id.tv_user_name)
        diamondView = view.findViewById(R.id.tv_diamond)
        beanView = view.findViewById(R.id.tv_bean)
        // Existing headers are removed first so that calling this again does not stack duplicate
        // headers.
        adapter?.removeAllHeaderView()
        adapter?.setHeaderView(view, 0)
    }

    /**
     * 绑定视频数据
     */
    private fun bindVideoData(videoData: VideoData?) {
        if (videoData != null) {
            headIconView?.setIconAndPendant(
                0,
                videoData.user.icon_url,
                videoData.user.pendant_url
            )
            videoNameView?.text = videoData.video_name
            userNameView?.text = videoData.user.name
            diamondView?.text = videoData.diamond.toString()
            beanView?.text = videoData.bean.toString()
            // A new Slide is made on each response, carrying the video owner's name and icon as
            // the receiver shown by the gift dialog.
            slide = Slide()//填入slide里的信息
            slide!!.userName = videoData.user.name
            slide!!.userIcon = videoData.user.icon_url
        }
    }

    fun initData() {
        // loadedCount is still 0 here, so this requests the first page.
        refreshData(loadedCount, pageSize)
        // 列表adapter
        adapter = VideoGiftListAdapter(rankings)
        adapter!!.setOnItemClickListener { adapter, view, position ->
            val route = JSONObject(rankings[position].user.route.toString())
            UnifyJumpHandler.INS.jump(
                this@VideoGiftListActivity,
                route,
                false
            )
        }
        adapter!!.animationEnable = true
        // A load-more cancels any pending swipe-refresh state, then asks for the page after the
        // loadedCount rows already shown.
        adapter!!.loadMoreModule.setOnLoadMoreListener {
            if (isRefreshing) {
                isRefreshing = false
                swipeRefreshLayout?.isRefreshing = false
            }
            refreshData(loadedCount, pageSize)
        }
        // Must run after the adapter exists, since addHeaderView installs the header through the
        // adapter.
        addHeaderView(recyclerView)
        recyclerView?.adapter = adapter
        swipeRefreshLayout?.setOnRefreshListener {
            // Swipes are ignored while a refresh is pending. Resetting loadedCount makes the next
            // success replace the rows.
            if (!isRefreshing) {
                isRefreshing = true
                loadedCount = 0
                refreshData(0, pageSize)
            }
        }
    }

    fun initView() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        recyclerView = findViewById(R.id.recycler_view)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView?.layoutManager = layoutManager

        //列表项间隔
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View,
                parent: RecyclerView, state: RecyclerView.State
            ) {
                // Position 0 is the header and gets no gap, the first ranking row gets 8dp, and
                // all later rows get 2dp.
                val itemPosition = parent.getChildAdapterPosition(view)
                when (itemPosition) {
                    0 -> outRect.top = DensityUtils.dp2px(0f)
                    1 -> outRect.top = DensityUtils.dp2px(8f)
                    else -> outRect.top = DensityUtils.dp2px(2f)
                }
            }
        })
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_send_gift -> {
                if (slide != null) {
                    if (videoId != 0) {
                        // The dialog is created once and reused. The receiver settings are applied
                        // again on every click, so it always shows the latest slide.
                        if (giftDialog == null) {
                            giftDialog = VideoSendGiftDialog(mContext)
                        }
                        giftDialog?.setReceiverSlide(slide)
                        giftDialog?.setShowReceiverSelector(true)
                        giftDialog?.setReceiverType("type_video", videoId)
                        // Showing a dialog on a finishing or destroyed activity would fail, so
                        // this checks first.
                        if (ActivityUtils.isActivityAlive(this)) {
                            giftDialog?.show()
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        videoId = intent.getIntExtra("videoId", 0)
        setContentView(R.layout.activity_video_gift_list)
        initView()
        initData()
    }

    override fun onDestroy() {
        // Dismisses an open dialog before destruction so its window is not left attached to a dead
        // activity.
        if (giftDialog != null && giftDialog!!.isShowing) {
            giftDialog?.dismiss()
        }
        super.onDestroy()
    }

    override fun useEventBus(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: VideoSendGiftEvent) {
        // 收到视频送礼刷新的event刷新视频礼物列表
        LogUtil.debug("VideoGiftListActivity", event.msg)
        // A gift was just sent, so the first page is reloaded to refresh the totals and ranks.
        // Unlike a swipe, this does not set isRefreshing.
        loadedCount = 0
        refreshData(0, pageSize)
    }

    /**
     * 刷新数据
     */
    fun refreshData(offset: Int, count: Int) {
        // offset and count are the page bounds. The video id is sent as a string.
        presenter.loadGiftWall(videoId.toString(), offset, count)
    }

    override fun showFailureView(data: String?) {
        // This local shadows the field and reads the widget's own spinner state. When the spinner
        // is showing, both the spinner and the field are cleared.
        val isRefreshing = swipeRefreshLayout != null && swipeRefreshLayout!!.isRefreshing
        if (isRefreshing) {
            swipeRefreshLayout?.isRefreshing = false
            this.isRefreshing = false
        }
        // Marks the load-more as failed so the list can offer a retry.
        adapter?.loadMoreModule?.loadMoreFail()
        ToastUtil.showShortToast("数据请求失败")
        LogUtil.error("VideoGiftListActivity", "数据请求失败: $data")
    }

    override fun showSuccessView(data: GiftWallGiftListData?) {
        // Refresh state is cleared even when data is null, so the spinner never stays on.
        if (isRefreshing) {
            isRefreshing = false
            swipeRefreshLayout?.isRefreshing = false
        }
        if (data == null) {
            return
        }

        // 绑定视频信息
        bindVideoData(data.video_data)
        bindDoerData(data.doer_data)
        if (!ValidationUtils.isCollectionEmpty(data.rankings)) {
            // 0 means a first page or a reset, so setList replaces all rows. For example, a
            // refresh returning 10 rows leaves loadedCount at 10, and the next page is appended.
            if (loadedCount == 0) {
                adapter?.setList(data.rankings)
                loadedCount += data.rankings.size
            } else {
                val giftList = data.rankings
                adapter?.addData(giftList)
                loadedCount += giftList.size
            }
            if (data.rankings.size == 0) {
                adapter?.loadMoreModule?.loadMoreEnd(false)
            } else {
                adapter?.loadMoreModule?.loadMoreComplete()
            }
        } else {
            // A null or empty page ends paging, so no further load-more requests follow.
            adapter?.loadMoreModule?.loadMoreEnd(false)
        }
    }

    companion object {

        @JvmStatic
        fun showActivity(activity: Context?, videoId: Int) {
            // @JvmStatic lets Java callers use this as a static method. It only delegates to
            // start.
            start(activity, videoId)
        }

        fun start(context: Context?, videoId: Int) {
            val starter = Intent(
                context,
                VideoGiftListActivity::class.java
            )
            starter.putExtra("videoId", videoId)
            // When context is null, nothing is launched.
            context?.startActivity(starter)
        }


    }
}
