/*
 * Shows a paged, pull-to-refresh list of notes for the group whose id arrives in the launching
 * intent. The companion's start opens the screen. onCreate binds the views, initView wires the
 * refresh and scroll listeners, and initData fetches the first page. requestNotes runs the call on
 * an IO thread and handles the reply on the main thread. An offset of 0 rebuilds dataList from an
 * optional declares row (type 1) and note rows (type 2); a larger offset appends note rows or a
 * type 3 end row. The isLoading and isLoadingMore flags are shared by the listeners and the
 * callbacks so requests do not overlap.
 */
package cn.galvivo.modules.im.ui.activity

import analytics2.StatUtil
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import api.ApiClient
import cn.galvivo.application.BaseActivity
import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.modules.im.model.bean.NoteListBean
import cn.galvivo.modules.im.model.bean.NoteListBeanOfTitle
import cn.galvivo.modules.im.ui.adapter.NoteListAdapter
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.ValidationUtils
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class NoteListActivity : BaseActivity() {
    @JvmField
    var groupId: String? = null

    lateinit var cl_blank_view: ConstraintLayout
    lateinit var rv_content: RecyclerView
    lateinit var srf_content: SwipeRefreshLayout

    /**
     * Updated from the sign of dy on every onScrolled, so only a drag toward the end of the list
     * can trigger the next page.
     */
    private var isScrollingDown = false
    var mLayoutManager: MyLinearLayoutManager? = null
    /**
     * Set only by reloadNotes and cleared by both callbacks. While it is true, scrolling to the
     * bottom does not request another page.
     */
    private var isLoading = false
    private var isLoadingMore = false

    /**
     * Filled only from a first-page or refresh response, then sent to the stats event and to the
     * adapter.
     */
    private var goodsId = 0
    private var goodsName: String? = null

    val contentAdapter by lazy { NoteListAdapter(this) }
    /**
     * Backing rows for the adapter. Refresh clears and refills it, while load-more appends to it
     * and notifies only the inserted range.
     */
    val dataList: MutableList<NoteListBeanOfTitle> = ArrayList()

    /**
     * The three views must be found before initView runs, because it uses these lateinit fields at
     * once and would throw if they were unset.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131558684)
        srf_content = findViewById(2131368087)
        rv_content = findViewById(2131367441)
        cl_blank_view = findViewById(2131362602)

        initView()
        initData()
    }

    fun initView() {
        // Pull-to-refresh goes through reloadNotes, which marks isLoading before asking for offset
        // 0.
        srf_content.setOnRefreshListener { reloadNotes(this) }
        rv_content.adapter = contentAdapter

        // Kept in a field because the scroll listener asks it for the last completely visible
        // position.
        mLayoutManager = MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_content.layoutManager = mLayoutManager

        rv_content.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    isScrollingDown = dy > 0
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    val data = contentAdapter.data
                    // Paging is considered only when rows exist and neither a refresh nor a
                    // previous page request is still in flight.
                    if (!data.isNullOrEmpty() && !isLoading && !isLoadingMore) {
                        // If the manager is null the position falls back to 0, which matches the
                        // last row only when the list holds a single row.
                        val lastVisiblePosition =
                            mLayoutManager?.findLastCompletelyVisibleItemPosition() ?: 0

                        // Both must hold: the last row is fully visible and scrolling has stopped.
                        // With a declares row and 20 notes there are 21 rows, so the check needs
                        // position 20.
                        if (lastVisiblePosition == contentAdapter.data!!.size - 1
                            && newState == RecyclerView.SCROLL_STATE_IDLE
                        ) {
                            if (isScrollingDown) {
                                if (groupId != null) {
                                    // Set before the request so a second page request cannot
                                    // overlap this one.
                                    isLoadingMore = true
                                    // The offset is the number of note rows (type 2) already
                                    // shown: with a declares row and 20 notes loaded, the next
                                    // call asks for offset 20, limit 20.
                                    requestNotes(
                                        groupId ?: "",
                                        contentAdapter.data?.count { it.type == 2 } ?: 0,
                                        20
                                    )
                                }
                            }
                        }
                    }
                }
            }
        )
    }

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets a caller that is not an activity start this screen.
         */
        fun start(context: Context, groupId: String) {
            val intent = Intent(context, NoteListActivity::class.java).apply {
                putExtra("groupId", groupId)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * Marks isLoading so the scroll listener cannot start a page load while the first page is
         * being refetched.
         */
        private fun reloadNotes(activity: NoteListActivity) {
            activity.isLoading = true
            activity.requestNotes(activity.groupId ?: "", offset = 0, limit = 20)
        }
    }


    fun initData() {
        // A missing extra becomes an empty id, and the first request is still sent with it.
        val groupId = intent.getStringExtra("groupId") ?: ""
        this.groupId = groupId
        requestNotes(groupId, offset = 0, limit = 20)
    }

    @SuppressLint("AutoDispose")
    fun requestNotes(groupId: String, offset: Int, limit: Int) {
        ApiClient.getInstance().orCreateApiService.getClassNotes(groupId, offset, limit)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<NoteListBean?>> {
                override fun onSubscribe(d: Disposable) {}
                override fun onSuccess(t: BaseResponse<NoteListBean?>) {
                    // Every reply stops the refresh spinner, whichever branch follows.
                    srf_content.isRefreshing = false

                    isLoading = false
                    if (offset > 0) isLoadingMore = false
                    val data = t.data

                    if (data != null) {
                        // The branch is chosen by the offset the response belongs to, not by the
                        // flag set before the request.
                        if (offset > 0) {
                            //加载更多逻辑
                            isLoadingMore = false
                            // Example: 21 rows and 20 new notes give a range insert at position 21
                            // with a count of 20.
                            val oldSize = dataList.size
                            if (data.notes != null && data.notes.isNotEmpty()) {
                                for (note in data.notes) {
                                    val noteListBeanOfTitle = NoteListBeanOfTitle()
                                    noteListBeanOfTitle.type = 2
                                    noteListBeanOfTitle.note = note
                                    dataList.add(noteListBeanOfTitle)
                                }
                            } else {
                                //没有更多,追加一个没有更多布局
                                val noteListBeanOfTitle = NoteListBeanOfTitle()
                                // The end-of-list row is added only when contains finds no equal
                                // row already in dataList, so repeated empty pages do not stack
                                // it.
                                noteListBeanOfTitle.type = 3
                                if (!dataList.contains(noteListBeanOfTitle)) {
                                    dataList.add(noteListBeanOfTitle)
                                }
                            }
                            contentAdapter.notifyItemRangeInserted(oldSize, dataList.size - oldSize)
                            isLoadingMore = false
                        } else {
                            //初次加载或者刷新加载
                            goodsId = data.goods_id
                            goodsName = data.goods_name

                            val map: MutableMap<String, String> = HashMap()
                            map["group_id"] = groupId
                            map["goods_id"] = goodsId.toString()
                            map["goods_name"] = (goodsName ?: "")
                            StatUtil.onEvent(66003001, map)

                            // An empty first page shows the blank view and hides the whole refresh
                            // layout, leaving dataList as it was.
                            if (data.notes == null || data.notes.isEmpty()) {
                                //笔记为空,显示空布局
                                cl_blank_view.visibility = View.VISIBLE
                                srf_content.visibility = View.GONE
                            } else {
                                cl_blank_view.visibility = View.GONE
                                srf_content.visibility = View.VISIBLE
                                rv_content.visibility = View.VISIBLE

                                // Clearing first makes a refresh replace the rows instead of
                                // appending to them.
                                dataList.clear()

                                // The declares row, when present, is added before the notes, so it
                                // sits at position 0.
                                if (!data.declares.isNullOrEmpty()) {
                                    val noteListBeanOfTitle = NoteListBeanOfTitle()
                                    noteListBeanOfTitle.declares = data.declares.toMutableList()
                                    noteListBeanOfTitle.type = 1
                                    dataList.add(noteListBeanOfTitle)
                                }

                                if (!data.notes.isNullOrEmpty()) {
                                    for (note in data.notes) {
                                        val noteListBeanOfTitle = NoteListBeanOfTitle()
                                        noteListBeanOfTitle.type = 2
                                        noteListBeanOfTitle.note = note
                                        dataList.add(noteListBeanOfTitle)
                                    }
                                }

                                // setData is called only when at least one row was built.
                                if (ValidationUtils.isCollectionNotEmpty(dataList)) {
                                    contentAdapter.setData(
                                        dataList
                                    )
                                }
                            }

                            // The adapter receives the goods info on every first-page reply, even
                            // when the notes are empty.
                            contentAdapter.setGoodsInfo(goodsId, goodsName, groupId)
                        }

                    }
                }

                override fun onError(e: Throwable) {
                    // On failure the blank view is shown and the list hidden, while the refresh
                    // layout stays visible so the user can pull again.
                    cl_blank_view.visibility = View.VISIBLE
                    rv_content.visibility = View.GONE

                    srf_content.isRefreshing = false

                    isLoading = false
                    if (offset > 0) isLoadingMore = false
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result for request code 4028 with RESULT_OK refetches the first page.
        if (requestCode == 4028 && resultCode == RESULT_OK) {
            //刷新列表
            requestNotes(groupId ?: "", 0, 20)
        }
    }
}
