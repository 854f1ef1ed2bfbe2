/*
 * Shows one user's live playbacks as a two-column grid with a header, footer, empty view and
 * load-more paging. onViewCreated finds the views, reads the user id from the arguments, creates
 * the presenter with this fragment as its view, builds the adapter and requests the first page.
 * showPlayBack replaces the whole list, while appendPlayBack adds later pages to it. lastSeq and
 * isLastPage carry the paging state between onLoadMore and those two methods, and beforeInitData
 * clears it.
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics2.StatUtil
import cn.galvivo.R
import cn.galvivo.bean.UserDetailPlayBackEntity
import cn.galvivo.bean.UserDetailPlayBackLiveEntity
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.mvp.presenter.UserDetailPlayBackPresenter
import cn.galvivo.ui.adapter.UserPlayBackAdapter
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.ui.view.LoadMoreFooterAltView
import cn.galvivo.util.ToastUtils2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle
import java.util.ArrayList
import mvpcontract.UserDetailPlayBackView

@SuppressLint("ValidFragment")
@SensorsDataFragmentTitle(title = "直播")
class UserPlayBackFragment() : BaseFragment(), UserDetailPlayBackView,
    OnLoadMoreListener{

    //view
    private var retryView: TextView? = null
    private var loadingView: RelativeLayout? = null
    private var errorView: LinearLayout? = null
    private var recyclerView: RecyclerView? = null

    //adapter
    lateinit var mRootView: View
    /**
     * Created only in initViews, so onLoadMore, appendPlayBack, showPlayBack and beforeInitData
     * must not run before onViewCreated has called initViews.
     */
    lateinit var mAdapter: BaseQuickAdapter<UserDetailPlayBackLiveEntity, BaseViewHolder>

    //presenter
    lateinit var mPresenter: UserDetailPlayBackPresenter

    //variable
    private val pageSize = 20
    /**
     * Increased by appendPlayBack and reset by beforeInitData.
     */
    private var loadedCount = 0       // 已加载的live条数
    private var lastSeq = 0           // 最后一条live的seq
    /**
     * Only appendPlayBack sets this to true, when a reply holds fewer than pageSize lives.
     */
    private var isLastPage = false    // 是否是最后一页的标志
    private var userId = 0            //传入的userId

    private fun loadData() {
        // Always passes seq 0, so this fetches the first page; the disposable goes into the base
        // class's compositeDisposable.
        val disposable = mPresenter.loadPlayBack(userId, 0, pageSize)
        compositeDisposable.add(disposable)
    }

    private fun initViews() {
        // Retry shows the loading view and hides the error view before reloading the first page.
        retryView?.setOnClickListener {
            loadingView?.visibility = View.VISIBLE
            errorView?.visibility = View.GONE
            loadData()
        }

        recyclerView?.layoutManager = GridLayoutManager(activity, 2, RecyclerView.VERTICAL,false)
        mAdapter = UserPlayBackAdapter(ArrayList())
        // 加载为空的View
        val emptyView = activity?.layoutInflater?.inflate(R.layout.fragment_user_detail_empty_view, recyclerView?.parent as ViewGroup, false)
        emptyView?.findViewById<TextView>(R.id.tv_empty)?.text = "暂无直播"
        emptyView?.let { mAdapter.setEmptyView(it) }
        // 加载底部的View
        val footerView = activity?.layoutInflater?.inflate(R.layout.fragment_user_detail_footer_view, recyclerView?.parent as ViewGroup, false)
        footerView?.let { mAdapter.setFooterView(it) }

        //加载列表顶部的View
        val headerView = activity?.layoutInflater?.inflate(R.layout.fragment_user_detail_playback_header, recyclerView?.parent as ViewGroup, false)
        headerView?.let { mAdapter.setHeaderView(it) }

        mAdapter.loadMoreModule.setOnLoadMoreListener(this)
        mAdapter.loadMoreModule.loadMoreView = LoadMoreFooterAltView()
        // With this false, load-more does not fire while the items are too few to fill the screen.
        mAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false // 是否能够自动加载更多
        recyclerView?.adapter = mAdapter

        // Opens the tapped playback through its route, then logs the user id and the playback's
        // room_id as strings.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as UserDetailPlayBackLiveEntity
            UnifyJumpHandler.INS.jump(activity, item.route, false)
            StatUtil.onEvent(51502024, mapOf("userId" to userId.toString(), "playbackId" to item.room_id.toString()))
        }

    }

    override fun onLoadMore() {
        // Example: a first page of 15 lives is below pageSize 20, so no request is made and the
        // list is marked as finished.
        if (mAdapter.data.size < pageSize) {
            // 列表数量小于一页
            mAdapter.loadMoreModule.loadMoreEnd(false)
            return
        }
        if (isLastPage){
            // 是最后一页
            mAdapter.loadMoreModule.loadMoreEnd()
            return
        }
        // Pages after the first ask for items after lastSeq, not by page number, so lastSeq must
        // be set by both showPlayBack and appendPlayBack before this runs.
        val disposable = mPresenter.loadPlayBack(userId, lastSeq, pageSize)
        compositeDisposable.add(disposable)
    }

    override fun appendPlayBack(data: UserDetailPlayBackEntity) {
        // Example: a reply of 12 lives with pageSize 20 sets isLastPage, so the next onLoadMore
        // ends the list instead of sending a request.
        isLastPage = data.lives.size < pageSize
        val lives = data.lives
        mAdapter.addData(lives)
        loadedCount += lives.size
        // An empty reply leaves lastSeq at 0, but it also sets isLastPage, so no further page is
        // requested.
        lastSeq = if (lives.lastOrNull() != null) lives.lastOrNull()!!.seq else 0
        mAdapter.loadMoreModule.loadMoreComplete()
    }

    override fun afterLoadMoreError(e: Throwable) {
        // Marks the footer as failed rather than ended, so the user can retry loading the same
        // page.
        mAdapter.loadMoreModule.loadMoreFail()
    }

    override fun beforeInitData() {
        // Re-enables load-more and clears the paging state, so a new load starts over from seq 0.
        mAdapter.loadMoreModule.isEnableLoadMore = true
        isLastPage = false
        loadedCount = 0
        lastSeq = 0
    }

    override fun showPlayBack(data: UserDetailPlayBackEntity) {
        loadingView?.visibility = View.GONE
        errorView?.visibility = View.GONE
        // isLastPage is not touched here, so it keeps the value it had before this reply.
        mAdapter.replaceData(data.lives)
        // showPlayBack replaces the whole list, so the cursor is taken from this reply alone, while
        // appendPlayBack appends and advances it.
        lastSeq = if (data.lives.lastOrNull() != null) data.lives.lastOrNull()!!.seq else 0
    }

    override fun showTip(msg: String) {
        ToastUtils2.showShortToast(msg)
    }

    /**
     * Hides loading and shows the retry view, whose click handler reloads the first page.
     */
    override fun showErrorView() {
        loadingView?.visibility = View.GONE
        errorView?.visibility = View.VISIBLE
    }

    companion object {
        fun newInstance(userId: Int): UserPlayBackFragment {
            val bundle = Bundle()
            // The key "userid" must match the one read in onViewCreated.
            bundle.putInt("userid", userId)
            val fragment = UserPlayBackFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_user_detail_play_back, container, false)
        mRootView = view
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        retryView = view.findViewById(R.id.tv_retry)
        loadingView = view.findViewById(R.id.rl_loading)
        errorView = view.findViewById(R.id.ll_fail)
        recyclerView = view.findViewById(R.id.recycler_view)

        // requireArguments throws if the fragment was built without arguments, so instances are
        // meant to come from newInstance.
        userId = requireArguments().getInt("userid")
        mPresenter = UserDetailPlayBackPresenter(this)
        // The views must be found before initViews uses them, and mPresenter must exist before
        // loadData calls it.
        initViews()
        loadData()
    }
}
