/*
 * Shows one class's paged list of created works and fetches pages through a presenter that calls
 * back showSuccessView or showFailureView. onViewCreated reads position, class_id and uuid from
 * the arguments and may fill the list from the shared beanMap cache. The first request is gated by
 * loadPending, so it starts once, from whichever of onStart, onResume or setUserVisibleHint first
 * finds the fragment visible. Later pages come from the adapter's load-more callback. loadedCount
 * is the offset sent with every request, and it decides whether a reply replaces the list or is
 * added to it.
 */
package cn.galvivo.modules.main.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ads.CreatePresenter
import ads.CreateView
import app.create.presenter.CreateClassPresenter

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.main.model.bean.Create2Bean
import cn.galvivo.modules.main.ui.adapter.CreateFeed2Adapter
import cn.galvivo.ui.view.LoadMoreFooterView
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils

import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle

@SensorsDataFragmentTitle(title = "创作列表")
class CreateSub2Fragment : BaseFragment(), CreateView, OnLoadMoreListener {

    /**
     * Number of items on screen, sent as the offset of the next request. Example: a first page of
     * 10 sets it to 10, so load-more asks from 10, and a reply of 4 items makes it 14.
     */
    var loadedCount = 0
    private var recyclerView: RecyclerView? = null
    /**
     * Stays true until the first request starts. Each path that starts that request clears the
     * flag first, so no second initial request follows.
     */
    private var loadPending = false
    private var visible = false
    /**
     * Sent with every request but never changed here, so it stays 0; paging goes by loadedCount.
     */
    private var page = 0
    private val topMarginDp = 40f
    private val pageSize = 10
    private var adapter: CreateFeed2Adapter? = null
    private var cachedBean: Create2Bean? = null
    private var position = 1
    private var classId = 1
    private var uuid = ""
    private var defaultClassId = 1
    /**
     * Each read builds a new presenter bound to this view.
     */
    val presenter: CreatePresenter
        get() = CreateClassPresenter(this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recyclerView)
        loadedCount = 0
        // 判断是否可加载数据
        loadPending = true
        val bundle = arguments
        if (bundle != null) {
            position = bundle.getInt("position", 0)
            classId = bundle.getInt("class_id", 1)
            uuid = bundle.getString("uuid", "")
        }

        initAdapter()
        LogUtil.log("CreateSub2Fragment", "onViewCreated, classId = $classId")
        // The cache is read only for the tab at position 0 with a non-empty uuid. A missing key
        // leaves cachedBean null.
        if (position == 0 && ValidationUtils.isStringNotEmpty(uuid)) {
            if (!beanMap.isEmpty()) {
                cachedBean = beanMap[uuid]
            }
        }

        if (cachedBean != null) {
            if (ValidationUtils.isCollectionNotEmpty(cachedBean!!.items)) {
                // Cached items are shown at once and counted, but loadPending stays true. The
                // first visible lifecycle call therefore still fetches, with an offset equal to
                // the cached count, and showSuccessView adds that page after the cached items.
                if (classId == defaultClassId) {
                    loadedCount += if (cachedBean?.items != null) cachedBean!!.items!!.size else 0
                    adapter?.setNewInstance(cachedBean?.items)
                } else {
                    // Any other class skips the cached items and requests now. Clearing
                    // loadPending stops the visibility callbacks from requesting again.
                    loadPending = false
                    val disposable = presenter.loadVideoList(classId, page, loadedCount, pageSize)
                    compositeDisposable.add(disposable)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.create_fragment, container, false)
    }

    private fun initAdapter() {
        val layoutManager = LinearLayoutManager(context)
        recyclerView?.layoutManager = layoutManager
        adapter = CreateFeed2Adapter(classId.toString() + "", ArrayList())
        recyclerView?.adapter = adapter
        recyclerView?.setItemViewCacheSize(100)
        // 设置空列表占位图
        val inflater = LayoutInflater.from(context)
        // Inflated against the list's parent to get layout params, but not attached; the adapter
        // shows it when the list is empty.
        val emptyView =
            inflater.inflate(R.layout.view_default_no_data_create, recyclerView?.parent as ViewGroup, false)
        val imageView: ImageView = emptyView.findViewById(R.id.ib_add)
        val tvTitle: TextView = emptyView.findViewById(R.id.tv_title)
        // 偏移一点距离
        val layoutParams = imageView.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topMargin = AppUtil.dp2px(topMarginDp)
        tvTitle.text = MyApplication.getAppContext().getString(R.string.no_work)
        adapter?.setEmptyView(emptyView)
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        adapter?.loadMoreModule?.loadMoreView = LoadMoreFooterView()
    }

    override fun showFailureView(msg: String) {
        if (ValidationUtils.isStringNotEmpty(msg)) {
            ToastUtils2.showShortToast(msg)
        }
        // Marks the load-more footer as failed, whether or not a toast was shown.
        adapter?.loadMoreModule?.loadMoreFail()
    }

    override fun showSuccessView(data: Create2Bean) {
        // An empty page ends load-more and leaves the list and loadedCount unchanged.
        if (ValidationUtils.isCollectionEmpty(data.items)) {
            adapter?.loadMoreModule?.loadMoreEnd()
            return
        }
        // Zero means nothing is on screen yet, so the page replaces the empty list. Otherwise the
        // page is added and the footer is reset for the next load.
        if (loadedCount == 0) {
            adapter?.setNewInstance(data.items)
        } else {
            adapter?.addData(data.items)
            adapter?.loadMoreModule?.loadMoreComplete()
        }
        loadedCount += data.items.size
    }

    private fun loadIfReady() {
        if (visible && loadPending) {
            loadPending = false
            val disposable = presenter.loadVideoList(classId, page, loadedCount, pageSize)
            compositeDisposable.add(disposable)
        }
    }

    override fun onLoadMore() {
        val disposable = presenter.loadVideoList(classId, page, loadedCount, pageSize)
        compositeDisposable.add(disposable)
    }

    override fun onStart() {
        super.onStart()
        visible = true
        loadIfReady()
    }

    override fun onResume() {
        super.onResume()
        visible = true
        loadIfReady()
    }

    override fun onPause() {
        super.onPause()
        visible = false
        // visible is false at this point, so this call cannot start a request.
        loadIfReady()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtil.log("CreateSub2Fragment", "---, isVisibleToUser = $isVisibleToUser, classId = $classId")
        // Applies the same once-only rule as loadIfReady for a page shown by a pager, without
        // waiting for a lifecycle call.
        if (isVisibleToUser && loadPending) {
            loadPending = false
            val disposable = presenter.loadVideoList(classId, page, loadedCount, pageSize)
            compositeDisposable.add(disposable)
        }
    }

    companion object {
        /**
         * Shared by every instance for the life of the process and keyed by uuid; getCache returns
         * this same map object.
         */
        val beanMap = HashMap<String, Create2Bean>()
        fun getCache(): HashMap<String, Create2Bean> {
            return beanMap
        }
    }
}
