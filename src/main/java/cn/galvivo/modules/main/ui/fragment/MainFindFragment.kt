/*
 * Shows the find page. When the view is created, it wires the retry, pull-to-refresh, search and
 * add-user listeners, each given this fragment. It then requests the page through the API service
 * and keeps the subscription in compositeDisposable. showNetError and showFindPage hide the
 * loading page and show either the error page or the list. showFindPage builds a new
 * MainFindPageAdapter from the response's layout and datas each time it runs, and that adapter's
 * banner scrolling follows the fragment's user-visible hint.
 */
package cn.galvivo.modules.main.ui.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.galvivo.R
import cn.galvivo.bean.FindPageEntity
import cn.galvivo.modules.main.ui.adapter.MainFindPageAdapter
import cn.galvivo.net.retrofit.RequestManager
import cn.galvivo.net.retrofit.ResponseTransformer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class MainFindFragment : BaseFragment() {

    lateinit var mRootView: View
    lateinit var mAdapter: MainFindPageAdapter

    // The page's views, looked up in its view
    val tv_retry: View get() = mRootView.findViewById(R.id.tv_retry)
    val swipe_refresh: SwipeRefreshLayout get() = mRootView.findViewById(R.id.swipe_refresh)
    val ll_search: View get() = mRootView.findViewById(R.id.ll_search)
    val iv_add_user: View get() = mRootView.findViewById(R.id.iv_add_user)
    val loading_page: View get() = mRootView.findViewById(R.id.loading_page)
    val net_error_page: View get() = mRootView.findViewById(R.id.net_error_page)
    val rv_list: RecyclerView get() = mRootView.findViewById(R.id.rv_list)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(R.layout.fragment_main_find, container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindListeners()
        requestFindPage()
    }

    //region 数据请求
    fun requestFindPage() {
        val subscription = RequestManager.getInstance()
                .observableApiService
                .findPage()
                .compose(ResponseTransformer())
                .subscribeWith(FindPageSubscriber(this))
        // Keeping the disposable in compositeDisposable lets the request be cancelled by disposing
        // that container.
        compositeDisposable.add(subscription)
    }
    //endregion

    //region 监听事件绑定
    private fun bindListeners() {
        tv_retry.setOnClickListener(RetryClickListener(this))
        swipe_refresh.setOnRefreshListener(RefreshListener(this))
        ll_search.setOnClickListener(SearchClickListener(this))
        iv_add_user.setOnClickListener(AddUserClickListener(this))
    }
    //endregion

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The hint can arrive before any response has built mAdapter, and reading an uninitialized
        // lateinit property throws. The banner is therefore only toggled once showFindPage has
        // run.
        if (::mAdapter.isInitialized) {
            if (isVisibleToUser) {
                mAdapter.setBannerScrolling(true)
            } else mAdapter.setBannerScrolling(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 界面显示
     */

    //region 网络异常
    fun showNetError() {
        loading_page.visibility = View.GONE
        net_error_page.visibility = View.VISIBLE
    }
    //endregion

    //region 找一找页面
    fun showFindPage(data: FindPageEntity) {
        loading_page.visibility = View.GONE
        net_error_page.visibility = View.GONE
        // Each call replaces both the layout manager and the adapter, so a refresh rebuilds the
        // whole list and drops the old adapter's state.
        rv_list.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        mAdapter = MainFindPageAdapter(data.layout, data.datas)
        // The empty view is inflated against the list's parent only to get its layout params
        // (attachToRoot is false). The adapter shows it when datas is empty.
        requireActivity().layoutInflater.inflate(R.layout.layout_empty_view, rv_list.parent as ViewGroup, false)
                .apply {
                    val tvEmptyMsg = findViewById<TextView>(R.id.tv_empty_msg)
                    tvEmptyMsg.text = "暂无数据"
                }
                .also { mAdapter.setEmptyView(it) }
        rv_list.adapter = mAdapter
        // Up to 100 off-screen rows are kept bound instead of going to the recycled pool, so
        // scrolling back to them does not rebind them.
        rv_list.setItemViewCacheSize(100)
        (rv_list.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // The listener must be set again on every new adapter, because the previous adapter is
        // discarded together with its listener.
        mAdapter.setOnItemChildClickListener(ItemChildClickListener(this))
    }
    //endregion
}
