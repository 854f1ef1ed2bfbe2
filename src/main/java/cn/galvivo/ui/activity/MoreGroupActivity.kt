/*
 * Lists a user's groups with pull-to-refresh and paged loading, and lets the adapter change a
 * group's visibility on the server. initData builds userId from an int extra and fetches the first
 * page of 20. A refresh fetches that page again and replaces dataList, while scrolling down to the
 * last fully visible row fetches the next page and appends it. The refreshing and loadingMore
 * flags keep refresh and load-more from starting while the other is pending, and every outcome of
 * requestGroups clears them. Visibility toggles go from the adapter through GroupVisibleCallback
 * to setGroupVisible, and VisibleObserver reports the new value back only on a 200 state.
 */
package cn.galvivo.ui.activity

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import analytics2.StatUtil
import api.ApiClient
import api.ApiService
import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.bean.Group
import cn.galvivo.bean.GroupVisibleBean
import cn.galvivo.bean.GroupsBean
import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.ui.adapter.MoreGroupAdapter
import cn.galvivo.utilcode.util.DensityUtils
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MoreGroupActivity : BaseActivity() {

    var refreshLayout: SwipeRefreshLayout? = null
    var recyclerView: RecyclerView? = null
    var layoutManager: MyLinearLayoutManager? = null
    /**
     * Held as a string, so a missing extra gives "0".
     */
    var userId: String? = null
    var loadingMore = false
    /**
     * Holds the direction of the last onScrolled call, so reaching the end by scrolling up does
     * not trigger load-more.
     */
    var scrollingDown = false
    var refreshing = false

    // 管理组件
    val adapter by lazy {
        MoreGroupAdapter(this)
    }
    /**
     * Refresh clears and refills this list, and load-more appends to it.
     */
    var dataList: MutableList<Group> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_manage)
        refreshLayout = findViewById(R.id.refreshLayout)
        recyclerView = findViewById(R.id.collectRecyclerView)

        initView()
        initData()
    }

    fun initData() {
        userId = "${intent.getIntExtra("userId", 0)}"
        requestGroups(0, 20)
        StatUtil.onEvent(66005013)
    }

    fun initView() {
        refreshLayout?.setOnRefreshListener {
            // Skips the request while a page is already being fetched. requestGroups stops the
            // spinner whether the request succeeds or fails.
            if (!refreshing && !loadingMore) {
                refreshing = true
                requestGroups(0, 20)
            }
        }
        recyclerView?.let {
            layoutManager = MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            it.layoutManager = layoutManager
            it.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    // Every row, including the first, gets a 1 dp gap above it.
                    outRect.top = DensityUtils.dp2px(1f)
                }
            })
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // The check runs only once scrolling settles, only when rows exist and only
                    // when no other request is pending.
                    if (!adapter.data.isNullOrEmpty() && !refreshing && !loadingMore
                            && newState == RecyclerView.SCROLL_STATE_IDLE) {

                        val lastVisibleItem: Int = this@MoreGroupActivity.layoutManager?.findLastCompletelyVisibleItemPosition() ?: 0
                        if (lastVisibleItem == adapter.data!!.size - 1) {
                            if (scrollingDown) {
                                loadingMore = true
                                // The start offset is the current size, so for example 20 loaded
                                // rows request from index 20.
                                requestGroups(adapter.data!!.size, 20)
                            }
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // A dy of 0 counts as not scrolling down.
                    if (dy > 0) { //表明向下滑动
                        scrollingDown = true
                    } else {
                        scrollingDown = false
                    }
                }
            })
            it.adapter = adapter
        }

        // Passes adapter visibility toggles on to the network call. The listener passed along is
        // how the result reaches the row.
        adapter.setOnVisibleChangeListener(object : GroupVisibleCallback {
            override fun onVisibleChanged(groupId: String, visible: MoreGroupAdapter.VisibilityListener, visibility: Int) {
                setGroupVisible(groupId, visible, visibility)
            }
        })

    }

    @SuppressLint("AutoDispose", "SuspiciousIndentation")
    fun setGroupVisible(groupId: String, visible: MoreGroupAdapter.VisibilityListener, visibility: Int) {
        val visibleBean = GroupVisibleBean(visibility)
        ApiClient.getInstance().orCreateApiService.setGroupVisibility(groupId, visibleBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(VisibleObserver(visible, visibility))
    }

    /**
     * onSubscribe and onError do nothing, so a failed request leaves the listener uncalled and the
     * row unchanged.
     */
    class VisibleObserver(val visible: MoreGroupAdapter.VisibilityListener, val visibility: Int) : SingleObserver<BaseResponse<EmptyResponse>> {
        override fun onSubscribe(d: Disposable) {

        }

        override fun onError(e: Throwable) {
        }

        override fun onSuccess(t: BaseResponse<EmptyResponse>) {
            // Any other state leaves the selection as it was.
            if (t.state == 200) {
                visible.onSelected(visibility)
            }
        }
    }

    @SuppressLint("AutoDispose")
    fun requestGroups(start: Int, count: Int) {
        val apiService: ApiService = ApiClient.getInstance().orCreateApiService
        apiService.getVisibleGroups(userId ?: "", start, count)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse<GroupsBean>> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onSuccess(t: BaseResponse<GroupsBean>) {
                        // The spinner and the refreshing flag are cleared first, whichever branch
                        // runs next.
                        refreshLayout?.isRefreshing = false
                        refreshing = false

                        if (t.data != null) {
                            if (loadingMore) {
                                dataList.addAll(t.data.groups)
                                // itemCount is read after the rows are appended to dataList, which
                                // the adapter is assumed to share, so the new rows start at
                                // itemCount minus their number.
                                adapter.notifyItemRangeInserted(adapter.itemCount - t.data.groups.size, t.data.groups.size)
                                loadingMore = false
                                // The own_page value of each successful response decides whether
                                // the adapter shows visibility.
                                adapter.showVisibility = t.data.own_page
                            } else {
                                // This path also serves the first page from initData, since
                                // loadingMore is false then. The list is rebuilt and handed to the
                                // adapter whole.
                                dataList.clear()
                                dataList.addAll(t.data.groups)
                                adapter.refreshData(dataList)
                                adapter.showVisibility = t.data.own_page
                            }
                        } else {
                            // Null data still clears loadingMore, so further pages can be
                            // requested.
                            loadingMore = false
                        }
                    }

                    override fun onError(e: Throwable) {
                        // The flags and spinner are reset so the user can retry by pulling or by
                        // scrolling again.
                        refreshing = false
                        loadingMore = false
                        refreshLayout?.isRefreshing = false
                    }
                })
    }

    interface GroupVisibleCallback {
        fun onVisibleChanged(groupId: String, visible: MoreGroupAdapter.VisibilityListener, visibility: Int)
    }

}
