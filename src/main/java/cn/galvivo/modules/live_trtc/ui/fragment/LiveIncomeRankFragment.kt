/*
 * Shows the room's income ranking with paging. The first page comes from outside: setUsers fills
 * the adapter, counts its rows and creates the IncomeRankPresenter. After that, onLoadMore asks
 * for later pages through loadIncomeRankDetail, and the answers come back through
 * showIncomeRankDetail. setUsers must run after onViewCreated has built the adapter; otherwise its
 * rows are counted but not shown. showIncomeRankList is left empty here.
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
import cn.galvivo.modules.live_trtc.ui.adapter.LiveIncomeRankAdapter
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.ui.view.LoadMoreFooterAlt2View
import cn.galvivo.util.ValidationUtils
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import cn.galvivo.R

class LiveIncomeRankFragment : BaseFragment(), IncomeRankView, OnLoadMoreListener {

    private val tag = "LiveIncomeRankFragment"

    private var recyclerView: RecyclerView? = null

    private var adapter: LiveIncomeRankAdapter? = null

    private var requester: IncomeRankPresenter? = null

    private val pageSize = 20

    /**
     * Rows held so far; sent as the offset of the next request and checked to tell a first page
     * from a later one.
     */
    private var loadedCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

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
    }

    /**
     * Returns before building anything when the fragment has no context, and the adapter then
     * stays null.
     */
    fun setupRecyclerView() {
        val context = this.context ?: return
        val layoutManager = MyLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView?.layoutManager = layoutManager

        adapter = LiveIncomeRankAdapter(ArrayList<LiveIncomeUser>())

        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        adapter?.loadMoreModule?.loadMoreView = LoadMoreFooterAlt2View()

        val v: View =
            LayoutInflater.from(context).inflate(R.layout.view_empty, recyclerView?.parent as ViewGroup, false)
        adapter?.setEmptyView(v)

        recyclerView?.adapter = adapter
    }

    /**
     * The list is copied into a mutable one for the adapter. The count is added to, not reset, so
     * calling this twice with 20 rows each gives 40. The presenter is created here, so paging only
     * starts after this call.
     */
    fun setUsers(userList: List<LiveIncomeUser>) {
        adapter?.setNewInstance(userList.toMutableList())
        loadedCount += userList.size

        requester = IncomeRankPresenter(this)
    }

    override fun showIncomeRankList(result: Boolean, data: LiveIncomeBean, msg: String?) {

    }

    override fun showIncomeRankDetail(result: Boolean, data: LiveIncomeBean, msg: String?) {
        // An empty response ends paging; if nothing has been loaded yet, the empty list is set so
        // the empty view appears.
        if (ValidationUtils.isCollectionEmpty(data.user_list)) {
            adapter?.loadMoreModule?.loadMoreEnd(false)

            if (loadedCount == 0) {
                adapter?.setNewInstance(data.user_list)
            }

            return
        }

        // Later pages are appended and the footer is reset. When nothing has been loaded yet, the
        // page replaces the contents.
        if (loadedCount > 0) {
            adapter?.addData(data.user_list)
            adapter?.loadMoreModule?.loadMoreComplete()
        } else {
            adapter?.setNewInstance(data.user_list)
        }

        // Only non-empty pages reach this line, so a page of 20 after the first 20 rows moves the
        // count to 40.
        loadedCount += data.user_list.size
    }

    /**
     * Sends nothing until setUsers has created the presenter. Room id falls back to 0 when
     * LiveUserInfoCache has no live parameters.
     */
    override fun onLoadMore() {
        requester?.loadIncomeRankDetail(
            LiveUserInfoCache.liveParam?.room_id ?: 0,
            loadedCount,
            pageSize
        )
    }
}
