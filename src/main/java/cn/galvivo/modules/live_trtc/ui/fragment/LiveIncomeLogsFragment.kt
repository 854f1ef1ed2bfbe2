/*
 * Shows the income logs of the current room one page at a time. onViewCreated prepares the list
 * with a load-more footer and an empty view, then loadLogs creates an IncomeRankPresenter and asks
 * for the first page. The presenter answers through showIncomeRankList, and onLoadMore asks for
 * each later page. The offset field counts the rows received so far; it is sent as the start of
 * the next request and also tells a first page from a later one.
 */
package cn.galvivo.modules.live_trtc.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.live.ui.IncomeRankPresenter
import app.live.ui.IncomeRankView
import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.modules.live_trtc.bean.LiveIncomeBean
import cn.galvivo.modules.live_trtc.bean.LiveIncomeUser
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.ui.adapter.LiveIncomeLogsAdapter
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.ui.view.LoadMoreFooterAlt2View
import cn.galvivo.util.ValidationUtils
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import cn.galvivo.R

class LiveIncomeLogsFragment : BaseFragment(), IncomeRankView,
    OnLoadMoreListener {

    private val tag = "LiveIncomeLogsFragment"

    private var recyclerView: RecyclerView? = null
    private val pageSize = 20
    /**
     * Rows received so far. For example, after two full pages it is 40, and the next request
     * starts at 40.
     */
    private var offset = 0

    private var adapter: LiveIncomeLogsAdapter? = null

    private var requester: IncomeRankPresenter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_live_income_rank, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recycler_view)

        setupRecyclerView()
        loadLogs()
    }

    /**
     * Uses room id 0 when LiveUserInfoCache has no live parameters; nothing is requested if
     * loadLogs has not yet created the presenter.
     */
    override fun onLoadMore() {
        requester?.loadIncomeRankList(
            LiveUserInfoCache.liveParam?.room_id ?: 0,
            offset,
            pageSize
        )
    }

    /**
     * A new presenter is made on each call and replaces the previous one.
     */
    private fun loadLogs() {
        requester = IncomeRankPresenter(this)
        requester?.loadIncomeRankList(
            LiveUserInfoCache.liveParam?.room_id ?: 0,
            offset,
            pageSize
        )
    }

    override fun showIncomeRankList(result: Boolean, data: LiveIncomeBean, msg: String?) {
        // An empty page tells the footer that no more data is coming.
        if (ValidationUtils.isCollectionEmpty(data.user_list)) {
            adapter?.loadMoreModule?.loadMoreEnd(false)

            // Only for the first request: setting the empty list lets the adapter show its empty
            // view.
            if (offset == 0) {
                adapter?.setNewInstance(data.user_list)
            }

            return
        }

        // Later pages are appended and the footer is reset; the first page replaces the adapter's
        // contents.
        if (offset > 0) {
            adapter?.addData(data.user_list)
            adapter?.loadMoreModule?.loadMoreComplete()
        } else {
            adapter?.setNewInstance(data.user_list)
        }

        // Empty pages return early above, so only non-empty pages move the offset, for example
        // from 20 to 40.
        offset += data.user_list.size
    }

    override fun showIncomeRankDetail(result: Boolean, data: LiveIncomeBean, msg: String?) {

    }

    private fun setupRecyclerView() {
        val layoutManager = MyLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView?.layoutManager = layoutManager

        adapter = LiveIncomeLogsAdapter(ArrayList<LiveIncomeUser>())

        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        adapter?.loadMoreModule?.loadMoreView = LoadMoreFooterAlt2View()

        // Inflated with the RecyclerView's parent for layout parameters but not attached, because
        // the adapter shows it when there are no rows.
        val v: View =
            LayoutInflater.from(context).inflate(R.layout.view_empty, recyclerView?.parent as ViewGroup, false)
        adapter?.setEmptyView(v)

        recyclerView?.adapter = adapter
    }
}
