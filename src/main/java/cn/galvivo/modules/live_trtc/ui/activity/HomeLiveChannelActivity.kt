/*
 * Shows a two-column grid of live rooms for one channel type and category, with pull-to-refresh
 * and paging. showActivity packs the type, title and category into the intent, and initViews reads
 * them back, binds the views, then asks the presenter for the first page. Refresh, retry and the
 * load-more footer all call joinChannel, passing true for a first page and false for a further
 * one. The presenter answers through responseChannelData, which replaces or appends the adapter
 * data, toggles the error and empty pages, and completes or ends the load-more state. The lateinit
 * views must be bound by initView before any click or callback touches them.
 */
package cn.galvivo.modules.live_trtc.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import analytics2.StatUtil

import app.live.ui.LiveChannelView

import cn.galvivo.modules.live_common.base.mvp.MvpBaseActivity
import cn.galvivo.modules.live_trtc.bean.LiveHotItemBean
import cn.galvivo.modules.live_trtc.contract.HomeLiveChannelContract
import cn.galvivo.modules.live_trtc.presenter.HomeLiveChannelPresenter
import cn.galvivo.modules.live_trtc.ui.adapter.HomeLiveChannelAdapter
import cn.galvivo.modules.main.ui.views.VerticalSwipeRefreshLayout
import cn.galvivo.ui.view.LoadMoreFooterAltView
import cn.galvivo.util.ValidationUtils

import com.chad.library.adapter.base.listener.OnLoadMoreListener
import cn.galvivo.R

import navigation.PushJumpHandler

class HomeLiveChannelActivity : MvpBaseActivity<HomeLiveChannelContract.Presenter>(),
        LiveChannelView, View.OnClickListener {

    companion object {
        /**
         * Starts this screen with type, title and category id as extras; requestCode is passed on
         * to PushJumpHandler.startActivity unchanged.
         */
        @JvmStatic
        fun showActivity(context: Context, type: String, title: String, categoryId: String,
                   requestCode: Boolean) {
            val intent = Intent(context, HomeLiveChannelActivity::class.java)
            intent.putExtra(TYPE_KEY, type)
            intent.putExtra(TITLE_KEY, title)
            intent.putExtra(CATEGORY_ID, categoryId)
            PushJumpHandler.startActivity(context, intent, requestCode)
        }

        /**
         * Extra keys; readIntentExtras must read with these same keys or every value falls back to
         * its default.
         */
        private val TYPE_KEY = "type_key"
        private val TITLE_KEY = "title_key"
        private val CATEGORY_ID = "category_id_key"
    }

    /**
     * Filled from the intent by readIntentExtras; empty until then.
     */
    private var title = ""
    private var type = ""
    private var categoryId = ""

    lateinit var im_go_back: ImageView
    lateinit var tv_go_back: TextView
    lateinit var tv_retry: TextView
    lateinit var tv_title: TextView
    lateinit var recycler_view: RecyclerView
    lateinit var swipe_refresh: VerticalSwipeRefreshLayout
    lateinit var net_error_page: LinearLayout
    lateinit var rl_empty: RelativeLayout
    lateinit var loading_page: RelativeLayout
    lateinit var tv_hint: TextView

    /**
     * Created in initView; the response callback reaches it through safe calls.
     */
    var adapter: HomeLiveChannelAdapter? = null

    /**
     * Order matters: initView shows the title, so the extras must be read first, and the first
     * request must come after the views and adapter exist because its response writes to them.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        readIntentExtras()
        initView()
        initData()
    }

    /**
     * Only a type of exactly "pk" gets the PK hint text and logs a stat event; any other type,
     * including an empty one, gets the generic hint.
     */
    fun showEmptyView() {
        if (type=="pk"){
            rl_empty.visibility = View.VISIBLE
            tv_hint.setText("暂无直播间PK \n 回到首页继续看精彩直播吧～")
            StatUtil.onEvent(53604018)
        }else{
            rl_empty.visibility = View.VISIBLE
            tv_hint.setText("暂无最新开播 \n 回到首页继续看精彩直播吧～")
        }
    }

    /**
     * A missing category extra becomes "-1", while a missing type or title becomes an empty
     * string; started with no extras, the presenter is asked for category "-1" and type "".
     */
    fun readIntentExtras() {
        type = intent.getStringExtra(TYPE_KEY) ?: ""
        title = intent.getStringExtra(TITLE_KEY) ?: ""
        categoryId = intent.getStringExtra(CATEGORY_ID) ?: "-1"
    }

    override fun getLayoutId(): Int {
        return R.layout.live_activity_home_live_channel
    }

    /**
     * First load is requested as a refresh; presenter!! throws if initPresenter gave null.
     */
    fun initData() {
        presenter!!.joinChannel(true, categoryId, type)
    }

    override fun initPresenter(): HomeLiveChannelContract.Presenter? {
        return HomeLiveChannelPresenter(this)
    }

    fun initView() {
        tv_title = findViewById(R.id.tv_title)
        tv_go_back = findViewById(R.id.tv_go_back)
        tv_retry = findViewById(R.id.tv_retry)
        im_go_back = findViewById(R.id.im_go_back)
        recycler_view = findViewById(R.id.recycler_view)
        swipe_refresh = findViewById(R.id.swipe_refresh)
        net_error_page = findViewById(R.id.net_error_page)
        rl_empty = findViewById(R.id.rl_empty)
        loading_page = findViewById(R.id.loading_page)
        tv_hint = findViewById(R.id.tv_hint)

        tv_title!!.text = title

        tv_go_back.setOnClickListener(this)
        im_go_back.setOnClickListener(this)
        tv_retry.setOnClickListener(this)

        // Two-column grid.
        recycler_view.setLayoutManager(GridLayoutManager(this, 2))
        // Tells RecyclerView its own size does not change with adapter contents, so item changes
        // need no relayout of the list itself.
        recycler_view.setHasFixedSize(true)

        adapter = HomeLiveChannelAdapter()
        // The footer view is set before the adapter is attached; if loadMoreModule is null,
        // neither this footer nor the load-more listener below is installed.
        adapter!!.loadMoreModule?.loadMoreView = LoadMoreFooterAltView()

        recycler_view.setAdapter(adapter)
        adapter!!.loadMoreModule?.setOnLoadMoreListener(OnLoadMoreListener { loadMore() })
        swipe_refresh.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { refreshData() })
    }

    /**
     * Passes false, so the response is appended rather than replacing the list.
     */
    private fun loadMore() {
        presenter!!.joinChannel(false, categoryId, type)
    }

    /**
     * Same call as the first load: the response replaces the list and resets the empty and error
     * pages.
     */
    private fun refreshData() {
        presenter!!.joinChannel(true, categoryId, type)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            // The icon only closes the screen; the text button below also logs a stat event.
            R.id.im_go_back -> finish()
            R.id.tv_go_back -> {
                finish()
                StatUtil.onEvent(53604019)
            }
            // Retry hides the error and empty pages and requests the first page again.
            R.id.tv_retry -> {
                net_error_page.visibility = View.GONE
                rl_empty.visibility = View.GONE
                refreshData()
            }
        }
    }


    /// P层数据回调
    override fun responseChannelData(isNetOk: Boolean, hasNextPage: Boolean, data: MutableList<LiveHotItemBean>?, isRefresh: Boolean) {
        // The loading page is hidden on every response, whether it answers a refresh or a
        // load-more.
        loading_page.visibility = View.GONE
        if (isRefresh) {
            swipe_refresh.setRefreshing(false)
            // The error page follows isNetOk only on a refresh; a failed load-more leaves it as it
            // was.
            net_error_page.visibility = if (isNetOk) View.GONE else View.VISIBLE
            // A refresh with null or empty data clears the old adapter contents and shows the
            // empty view.
            if (ValidationUtils.isCollectionEmpty(data)) {
                adapter?.setNewData(data)
                showEmptyView()
            } else {
                rl_empty.visibility = View.GONE
                adapter?.setNewData(data)
            }
        } else {
            // A load-more with null or empty data adds nothing, but the footer state below is
            // still updated.
            if (ValidationUtils.isCollectionNotEmpty(data)) {
                adapter?.addData(data!!)
            }
        }

        // loadMoreComplete lets the footer trigger another page; otherwise loadMoreEnd(false)
        // marks the list as finished, so a refresh with no next page shows the end footer at once.
        if (hasNextPage) {
            adapter?.loadMoreModule?.loadMoreComplete()
        } else {
            adapter?.loadMoreModule?.loadMoreEnd(false)
        }
    }
}
