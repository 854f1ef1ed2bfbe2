/*
 * Lists paged income-ranking entries for a finished live room, using one of three presenter
 * queries chosen by position. The host sets position and roomId before the view is created.
 * initView passes position to the adapter's display mode and wires a load-more footer and an empty
 * view, and initData then sends the first request at offset 0. Each page comes back through
 * responseEndIncomeRank, which replaces or appends items and advances loadedCount. The adapter's
 * load-more callback then asks for the next page from that offset.
 */
package cn.galvivo.modules.live_trtc.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.live.ui.LiveEndPresenter
import app.live.ui.LiveEndView
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.modules.live_trtc.bean.LiveEndInfo
import cn.galvivo.modules.live_trtc.bean.LiveIncomeBean
import cn.galvivo.modules.live_trtc.ui.adapter.LiveFinishAdapter
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.ui.view.LoadMoreFooterAlt2View
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ValidationUtils
import com.chad.library.adapter.base.listener.OnLoadMoreListener

class LiveFinishFragment : BaseFragment(), LiveEndView, OnLoadMoreListener {
    private val TAG = "LiveFinishFragment"

    private var recyclerView: RecyclerView? = null

    private var adapter: LiveFinishAdapter? = null

    private var presenter: LiveEndPresenter? = null
    /**
     * Read only when the view is created and on load-more, so setRoomId and setPosition must run
     * before onViewCreated.
     */
    private var roomId = 0

    // 决定请求哪一个榜单（0、1、2）
    private var position = 0
    private val pageSize = 20
    /**
     * Offset for the next request: the number of rows received so far, not a page index.
     */
    private var loadedCount = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_live_summary, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtil.log(TAG, "onViewCreated, position = $position, roomId = $roomId")
        recyclerView = view.findViewById(R.id.recycler_view)

        initView()
        initData()
    }

    private fun initData() {
        presenter = LiveEndPresenter(this)
        // Reset so that a recreated view starts again from the first page; a position outside 0 to
        // 2 sends no request at all.
        loadedCount = 0
        LogUtil.log(TAG, "initData, position = $position, roomId = $roomId")
        if (position == 0) {
            presenter?.loadIncomeRank(roomId, loadedCount, pageSize)
        } else if (position == 1) {
            presenter?.loadIncomeRankPage(roomId, loadedCount, pageSize)
        } else if (position == 2) {
            presenter?.loadIncomeRankSummary(roomId, loadedCount, pageSize)
        }
    }

    private fun initView() {
        recyclerView?.layoutManager = MyLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = LiveFinishAdapter(mutableListOf()).apply {
            setDisplayMode(position)
        }
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        adapter?.loadMoreModule?.loadMoreView = LoadMoreFooterAlt2View()
        // 设置无数据提示
        val layoutInflater = LayoutInflater.from(context)
        val emptyView = layoutInflater.inflate(
            R.layout.item_view_empty_no_list_data,
            recyclerView?.parent as ViewGroup,
            false
        )
        val tvEmpty: TextView = emptyView.findViewById(R.id.tv_message)

        val tipText: String = MyApplication.getAppContext().getString(R.string.empty_message_live_finish)
        tvEmpty.text = tipText
        adapter?.setEmptyView(emptyView)

        recyclerView?.adapter = adapter
    }

    fun setPosition(position: Int) {
        this.position = position
    }

    fun setRoomId(roomId: Int) {
        this.roomId = roomId
    }

    /**
     * Repeats the matching query with the current loadedCount as offset; after one full page of
     * 20, for example, it asks from offset 20.
     */
    override fun onLoadMore() {
        if (position == 0) {
            presenter?.loadIncomeRank(roomId, loadedCount, pageSize)
        } else if (position == 1) {
            presenter?.loadIncomeRankPage(roomId, loadedCount, pageSize)
        } else if (position == 2) {
            presenter?.loadIncomeRankSummary(roomId, loadedCount, pageSize)
        }
    }

    override fun responseEndIncomeRank(success: Boolean, data: LiveIncomeBean) {
        // An empty page ends paging; if it is the first page, the list is also set empty so the
        // adapter shows the empty view.
        if (ValidationUtils.isCollectionEmpty(data.user_list)) {
            adapter?.loadMoreModule?.loadMoreEnd()
            if (loadedCount == 0) adapter?.setNewInstance(data.user_list)
            return
        }
        // loadedCount 0 marks the first page, which replaces any items; later pages are appended
        // and the footer is released for the next load; success is not read.
        if (loadedCount > 0) {
            adapter?.addData(data.user_list)
            adapter?.loadMoreModule?.loadMoreComplete()
        } else adapter?.setNewInstance(data.user_list)
        // Advances by the rows actually received, so a short page of 7 after 20 moves the offset
        // to 27.
        loadedCount += data.user_list.size
    }

    override fun responseEndInfo(success: Boolean, data: LiveEndInfo?) {

    }

    companion object
}
