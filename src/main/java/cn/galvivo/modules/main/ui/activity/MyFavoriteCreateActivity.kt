/*
 * Shows the user's favorited creations in a two-column staggered grid, with pull-to-refresh, paged
 * load-more and an edit mode for cancelling many favorites at once. The initial load, a refresh
 * and a load-more each call loadFavorites(page, pageSize) on a newly built presenter, which
 * reports back through showSuccessView or showFailureView. A successful load fills the adapter,
 * appends to collections and moves page to the last item's page value. In edit mode, taps toggle
 * is_selected and keep either selectedIds or excludedIds, depending on batchAll.
 * batchCancelCollections sends one of those lists to the server, then clears the selection state
 * and reloads from page 0.
 */
package cn.galvivo.modules.main.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import ads.CollectionPresenter
import ads.CollectionView
import api.ApiClient
import app.create.presenter.MyFavoriteCreatePresenter
import app.richtext.RichTextHelper

import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.album_new.ui.activity.Create2PreTemplateActivity
import cn.galvivo.modules.main.model.bean.CollectionBatchCancelBody
import cn.galvivo.modules.main.model.bean.CreateVideoItem
import cn.galvivo.modules.main.mvp.contract.MyFavoriteCreateBean
import cn.galvivo.modules.main.ui.adapter.MyFavoriteCreateAdapter
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.ui.view.LoadMoreFooterAlt2View
import cn.galvivo.ui.view.TopBar
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils

import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers


/**
 * Description :我收藏的创作 <br></br>
 */

class MyFavoriteCreateActivity: BaseActivity(), CollectionView, OnLoadMoreListener {

    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var recyclerView: RecyclerView
    lateinit var cancelCollection: TextView
    lateinit var top_bar: TopBar
    lateinit var tvSelectAll: TextView
    lateinit var llEditBox: LinearLayout

    /**
     * Set only by the pull gesture and cleared by either result callback, so a second pull is
     * ignored while a refresh is in flight.
     */
    private var isRefreshing = false
    private lateinit var mAdapter: MyFavoriteCreateAdapter
    private var isEditMode = false
    private var hasSelection = false

    private var isEmptyList = false
    /**
     * Paging cursor passed to loadFavorites, where 0 means the first page. After a non-empty
     * result it takes the page field of the last returned item rather than being incremented; for
     * example, if the last item has page 3, the next load-more requests page 3.
     */
    private var page = 0
    private val pageSize = 10

    private val defaultTemplateId = "-1"

    /**
     * 是否全选
     */
    private var batchAll = false
    /**
     * Values written to body.batch_all: 1 means all favorites minus exclude_ids, and 0 means only
     * the listed collect_ids.
     */
    private val batchAllFlag = 1
    private var batchNone = 0

    /**
     * 选中的ids
     */
    private var selectedIds = mutableListOf<Int>()

    /**
     * 反选的ids
     */
    private var excludedIds = mutableListOf<Int>()

    /**
     * Every item loaded since the last clear; selection scans and select-all iterate this list
     * rather than the adapter's data.
     */
    var collections: MutableList<CreateVideoItem> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_favorite_create)
        swipeRefresh = findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        cancelCollection = findViewById<TextView>(R.id.cancelCollection)
        top_bar = findViewById<TopBar>(R.id.top_bar)
        tvSelectAll = findViewById<TextView>(R.id.tvSelectAll)
        llEditBox = findViewById<LinearLayout>(R.id.llEditBox)

        initView()

        // Runs after initView, so mAdapter already exists when the result callback uses it.
        mCompositeDisposable.add(createPresenter().loadFavorites(page, pageSize))

        //下拉刷新数据
        swipeRefresh.setOnRefreshListener {
            // The flag ignores repeated pull gestures until showSuccessView or showFailureView
            // clears it.
            if (!isRefreshing) {
                isRefreshing = true
                page = 0
                mCompositeDisposable.add(createPresenter().loadFavorites(page, pageSize))
                // Restores the grey cancel-button drawable, the same look used whenever nothing is
                // selected.
                cancelCollection.background = ContextCompat.getDrawable(this, R.drawable.shape_ff666666_radius25)
            }
        }

    }

    /**
     * 加载更多
     * */
    override fun onLoadMore() {
        // Requests the page value left by the last successful load.
        mCompositeDisposable.add(createPresenter().loadFavorites(page, pageSize))
    }

    override fun showFailureView(msg: String) {
        ToastUtils2.showShortToast(msg)
        if (isRefreshing) {
            isRefreshing = false
            swipeRefresh.isRefreshing = false
        }
        // The footer is marked failed only when a load-more was in flight, so a failed refresh
        // leaves it alone.
        if (mAdapter.loadMoreModule.isLoading) {
            mAdapter.loadMoreModule.loadMoreFail()
        }
    }

    override fun showSuccessView(data: MyFavoriteCreateBean) {
        if (isRefreshing) {
            isRefreshing = false
            swipeRefresh.isRefreshing = false
        }

        // An empty result ends paging. On the first page it also shows the empty view through
        // setNewInstance with the empty list, greys the edit button, hides the edit box and sets
        // isEmptyList.
        if (ValidationUtils.isCollectionEmpty(data.collections)) {
            mAdapter.loadMoreModule.loadMoreEnd()
            if (page == 0) {
                top_bar?.setRightBtnText(getString(R.string.edit))
                top_bar?.setRightBtnTextColor(Color.parseColor("#808080"))
                isEmptyList = true
                mAdapter.setNewInstance(data.collections)//空白陈列
                llEditBox.visibility = View.GONE
            }
            return
        }

        // Later pages are appended and complete the footer; page 0 replaces the adapter's data.
        if (page > 0) {
            mAdapter.addData(data.collections)
            mAdapter.loadMoreModule.loadMoreComplete()
        } else {
            mAdapter.setNewInstance(data.collections)
        }
        collections.addAll(data.collections)
        // Indexing the last element is reached only after the empty check above has returned for
        // an empty list.
        page = data.collections[data.collections.size - 1].page
    }

    fun onItemClick(item: CreateVideoItem, view: View) {
        RichTextHelper.disableViewTemporarily(view)
        val ivSelectBox = view.findViewById<ImageView>(R.id.iv_select_box)

        if (isEditMode) {
            if (item.is_selected) { //取消
                ivSelectBox.setImageResource(R.drawable.shape_item_unselected)
                item.is_selected = false
                // After an uncheck, hasSelection is recomputed by scanning all loaded items for
                // any that are still selected.
                hasSelection = false
                for (video in collections) {
                    if (video.is_selected) {
                        hasSelection = true
                    }
                }
                // When nothing is left selected, select-all mode and its exclusions are dropped,
                // so the branch below removes from selectedIds instead.
                if (!hasSelection) {
                    batchAll = false
                    excludedIds.clear()
                    cancelCollection.background = ContextCompat.getDrawable(this, R.drawable.shape_ff666666_radius25)
                }
                // In select-all mode an uncheck becomes an exclusion. For example, select all and
                // then uncheck collect_id 7: excludedIds becomes [7], and the request sends
                // batch_all 1 with exclude_ids [7].
                if (batchAll) {
                    if (!excludedIds.contains(item.collect_id)) { //反选
                        excludedIds.add(item.collect_id)
                    }
                } else {
                    if (selectedIds.contains(item.collect_id)) {
                        selectedIds.remove(item.collect_id)
                    }
                }
            } else { //选中
                ivSelectBox.setImageResource(R.drawable.shape_item_selected)
                item.is_selected = true
                hasSelection = true
                cancelCollection.background = ContextCompat.getDrawable(this, R.drawable.shape_ff8080ff_radius25)
                // A check undoes the matching entry: it removes an exclusion in select-all mode
                // and otherwise adds to selectedIds. The contains checks keep both lists free of
                // duplicates.
                if (batchAll) {
                    if (excludedIds.contains(item.collect_id)) {
                        excludedIds.remove(item.collect_id)
                    }
                } else {
                    if (!selectedIds.contains(item.collect_id)) {
                        selectedIds.add(item.collect_id)
                    }
                }
            }
        } else {
            // Outside edit mode, only items with template_status 1 open the preview, and only
            // while the activity is alive. An empty place falls back to "create_tab".
            if (item.template_status == 1 && !isFinishing && !isDestroyed) {
                val place = if (TextUtils.isEmpty(item.place)) "create_tab" else item.place
                Create2PreTemplateActivity.start(
                        this@MyFavoriteCreateActivity,
                        item.type,
                        place,
                        "",
                        defaultTemplateId,
                        item.id.toString(),
                        "")

            }
        }
    }

    /**
     * 判断是取消收藏全部还是反选取消
     */
    @SuppressLint("AutoDispose")
    fun batchCancelCollections(view: View) {
        // With nothing selected no request is sent.
        if (!hasSelection) {
            return
        }
        RichTextHelper.disableViewTemporarily(view)

        val body = CollectionBatchCancelBody()
        // Select-all sends the exclusion list, while explicit selection sends the chosen ids; only
        // one of the two lists goes into the body.
        if (batchAll) {
            body.batch_all = batchAllFlag
            body.exclude_ids = excludedIds
        } else {
            body.batch_all = batchNone
            body.collect_ids = selectedIds
        }

        ApiClient.getInstance().orCreateApiService.batchCancelCollection(body) //取消收藏
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse<EmptyResponse>> {
                    override fun onSuccess(baseResponse: BaseResponse<EmptyResponse>) {
                        // Only state 200 resets anything. Other states leave the selection as it
                        // was and show nothing, while a transport error shows the no-network
                        // toast.
                        if (baseResponse.state == 200) {
                            // The reload is started first and the state is cleared right after.
                            // collections is emptied so that the reloaded first page refills it.
                            page = 0
                            mCompositeDisposable.add(createPresenter().loadFavorites(page, pageSize))

                            batchAll = false
                            excludedIds.clear()
                            selectedIds.clear()
                            collections.clear()
                            hasSelection = false

                            cancelCollection.background = ContextCompat.getDrawable(this@MyFavoriteCreateActivity, R.drawable.shape_ff666666_radius25)
                        }
                    }

                    override fun onError(e: Throwable) {
                        ToastUtils2.showShortToast(MyApplication.getToString(R.string.no_network))
                    }

                    override fun onSubscribe(d: Disposable) {

                    }
                })
    }

    fun selectAll(view: View) {
        RichTextHelper.disableViewTemporarily(view)
        // Marks every loaded item selected and sets batchAll without filling selectedIds. The
        // server request then covers all favorites except later exclusions.
        batchAll = true
        for (item in collections) {
            item.is_selected = true

            mAdapter.setEditMode(true)
        }
        hasSelection = true

        cancelCollection.background = ContextCompat.getDrawable(this, R.drawable.shape_ff8080ff_radius25)
    }

    fun toggleEditMode(view: View) {
        // Ignored when the first load came back empty.
        if (isEmptyList) {
            return
        }
        RichTextHelper.disableViewTemporarily(view)

        if (isEditMode) {
            top_bar?.setRightBtnText(getString(R.string.edit))
            llEditBox.visibility = View.GONE
            isEditMode = false
            // Leaving edit mode drops select-all and the selected and excluded ids, as the next
            // time edit mode is entered, items are unchecked.
            batchAll = false
            excludedIds.clear()
            selectedIds.clear()
        } else {
            // Entering edit mode unchecks every loaded item, so selection always starts from
            // nothing.
            top_bar?.setRightBtnText(getString(R.string.common_complete))
            llEditBox.visibility = View.VISIBLE
            isEditMode = true
            for (item in collections) {
                item.is_selected = false
            }
        }

        // The adapter is told the new mode after the flags and item states are updated.
        mAdapter.setEditMode(isEditMode)
    }

    /**
     * Each load builds a new presenter, and the returned disposable is tracked in
     * mCompositeDisposable.
     */
    fun createPresenter(): CollectionPresenter {
        return MyFavoriteCreatePresenter(this)
    }

    fun initView() {
        // Two vertical columns.
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.layoutManager = staggeredGridLayoutManager
        mAdapter = MyFavoriteCreateAdapter(mutableListOf())
        recyclerView.adapter = mAdapter

        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val i = parent.getChildLayoutPosition(view)
                // Positions 0 and 1 are the first row of the two-column grid. For example, with
                // two columns the items at positions 0 and 1 each get a 16 dp top offset, and
                // every later item gets 0.
                if (i == 0 || i == 1) {
                    outRect.top = AppUtil.dp2px(16.0F)
                } else {
                    outRect.top = 0
                }
            }
        })

        //上拉加载更多
        mAdapter.loadMoreModule.setOnLoadMoreListener(this)
        val inflater = LayoutInflater.from(this@MyFavoriteCreateActivity)
        val viewGroup = recyclerView.parent as ViewGroup
        // Inflated against the RecyclerView's parent for layout parameters but not attached, since
        // the adapter owns the empty view.
        val emptyView = inflater.inflate(R.layout.empty_collection_view, viewGroup, false)
        emptyView.findViewById<TextView>(R.id.emptyHint).setText(MyApplication.getAppContext().getString(R.string.no_collection))
        mAdapter.setEmptyView(emptyView)

        mAdapter.setOnItemClickListener { adapter, view, i ->
            val item = adapter.data[i] as CreateVideoItem
            onItemClick(item, view)
        }

        val loadMoreView = LoadMoreFooterAlt2View()
        mAdapter.loadMoreModule.loadMoreView = loadMoreView

        // Each click listener handles the click first and then reports it to Sensors analytics.
        top_bar.rightBtn.setOnClickListener { view ->
            toggleEditMode(view)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        tvSelectAll.setOnClickListener { view ->
            selectAll(view)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        cancelCollection.setOnClickListener { view ->
            batchCancelCollections(view)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }

    /**
     * 静态启动
     */
    companion object {
        /**
         * A null context builds the intent but starts nothing.
         */
        fun start(context: Context?) {
            val intent = Intent(context, MyFavoriteCreateActivity::class.java)
            if (context != null) {
                context.startActivity(intent)
            }
        }
    }
}
