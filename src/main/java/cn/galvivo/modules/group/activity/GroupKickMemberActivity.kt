/*
 * Shows a paged, pull-to-refresh list of group members that the presenter loads with the
 * "will_kick" filter, 20 at a time. initData starts the first load and the swipe listener reloads
 * from offset 0. The scroll listener asks for the next page, starting at the current list size,
 * once the last row is fully visible after a downward scroll. The presenter answers through
 * showGroupKickMembersSucView or showGroupKickMemberFailView. Both clear the loading and
 * loadingMore flags, which keep a refresh and a page load from running at the same time.
 */
package cn.galvivo.modules.group.activity

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.group.presenter.GroupKickPresenter
import cn.galvivo.R
import cn.galvivo.modules.group.adapter.GroupAdminManagerRecallAdapter
import cn.galvivo.modules.im.model.bean.GroupMemeberList
import cn.galvivo.mvp.base.BaseVpActivity
import cn.galvivo.ui.view.BlankView
import cn.galvivo.utilcode.util.DensityUtils

import contract.GroupKickMemberPresenter
import contract.GroupKickMemberView

class GroupKickMemberActivity : BaseVpActivity<GroupKickMemberPresenter>(),GroupKickMemberView {

    override val layoutRes: Int
        get() = R.layout.activity_pick_member

    lateinit var rcv_member_list: RecyclerView
    lateinit var srf_member: SwipeRefreshLayout
    lateinit var blank_view: BlankView

    private var layoutManager: LinearLayoutManager? = null
    private var adapter: GroupAdminManagerRecallAdapter? = null

    /**
     * True while the first load or a refresh is in flight; loadingMore is its counterpart for
     * appending the next page.
     */
    private var loading = false
    private var groupId: String? = null
    /**
     * Holds only whether the latest onScrolled delta was downward, not the overall scroll
     * direction.
     */
    private var scrolledDown = false
    private var loadingMore = false

    var dataList = mutableListOf<GroupMemeberList.Member>()

    override fun getPresenter(): GroupKickMemberPresenter {
        return GroupKickPresenter(this)
    }

    override fun initAfterStatusBar() {
        rcv_member_list = findViewById(R.id.rcv_member_list)
        srf_member = findViewById(R.id.srf_member)
        blank_view = findViewById(R.id.blank_view)

        layoutManager = LinearLayoutManager(this)
        rcv_member_list.layoutManager = layoutManager

        rcv_member_list.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Every row gets a 2dp gap above it, which is the space the separators are drawn
                // in.
                outRect.top = DensityUtils.dp2px(2f)
            }

            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                val paint = Paint()
                paint.color = ContextCompat.getColor(this@GroupKickMemberActivity, R.color.white_f0f5fa)

                // Draws a separator on each attached child, skipping positions without
                // a view.
                val l = parent.layoutManager as LinearLayoutManager
                val itemCount = parent.adapter?.itemCount ?: 0

                for (index in 0 until itemCount) {
                    val view = l.findViewByPosition(index) ?: continue
                    c?.drawRect(0f, view.top + 1f, view.right.toFloat(), view.top.toFloat(), paint)
                    // The last item also gets a line at its bottom edge.
                    if (index == itemCount - 1) {
                        c?.drawRect(0f, view.bottom.toFloat(), view.right.toFloat(), view.bottom + 1f, paint)
                    }
                }
            }
        })

        rcv_member_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // An empty or unset list never triggers paging, so the first page must come from
                // initData or a refresh.
                if (adapter?.data.isNullOrEmpty()) return
                if (!loading && !loadingMore) {
                    // Load the next page once the last item is fully visible after scrolling down
                    val lastVisibleItemPosition = layoutManager?.findLastCompletelyVisibleItemPosition() ?: 0
                    // With 40 rows loaded, the last fully visible position must be 39, and the
                    // next request then starts at offset 40.
                    if (lastVisibleItemPosition == adapter!!.data!!.size - 1) {
                        if (scrolledDown && groupId != null) {
                            if (groupId != null) {
                                // Set before the request so that further scroll-state changes
                                // during the load cannot ask for the same page again.
                                loadingMore = true
                                // The final true marks this as an append, which the success
                                // callback checks through loadingMore.
                                mPresenter?.loadGroupMembers(groupId!!, "will_kick", adapter?.data?.size?:0, 20,true)
                            }
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                scrolledDown = dy > 0
            }
        })

        adapter = GroupAdminManagerRecallAdapter(null, false)
        rcv_member_list.adapter = adapter

        // If a load is already running, refreshMembers does nothing and the spinner stays up until
        // that load's callback clears isRefreshing.
        srf_member.setOnRefreshListener { this.refreshMembers() }
    }

    private fun refreshMembers() {
        if (groupId != null && !loading && !loadingMore) {
            loading = true
            mPresenter?.loadGroupMembers(groupId!!, "will_kick", 0, 20,false)
        }
    }

    override fun initData() {
        // A missing extra becomes an empty string, so groupId is non-null from here on and the
        // later null checks pass.
        groupId = intent.getStringExtra("groupId")?:""
        loading = true
        mPresenter?.loadGroupMembers(groupId!!, "will_kick",0, 20,false)
    }

    /**
     * Both flags are cleared here; a failed page load keeps the already loaded list on screen.
     */
    override fun showGroupKickMemberFailView() {
        loading = false
        srf_member.isRefreshing = false
        if (loadingMore) {
            loadingMore = false
            return
        }
        // Reached only for a first load or a refresh; only a later non-empty successful load shows
        // the list again.
        srf_member.visibility = View.GONE
        blank_view.visibility = View.VISIBLE
    }

    override fun showGroupKickMembersSucView(data:List<GroupMemeberList.Member>) {
        loading = false
        srf_member.isRefreshing = false
        if(loadingMore){
            loadingMore = false
            // The new page is appended after the rows already shown, so the offset of the next
            // request keeps growing with the list.
            dataList.addAll(data)
            adapter?.let {
                // With 20 items already shown and 20 appended, this notifies 20 inserts from
                // position 20.
                val positionStart = it.itemCount-data.size
                it.notifyItemRangeInserted(positionStart,data.size)
            }
        }else{
            // A first load or refresh replaces the whole list rather than merging with pages
            // loaded earlier.
            dataList.clear()
            dataList.addAll(data)
            adapter?.data = dataList
            // An empty first page shows the blank view, and paging stays off because the adapter
            // data is empty.
            if (data.isEmpty()) {
                srf_member.visibility = View.GONE
                blank_view.visibility = View.VISIBLE
            } else {
                srf_member.visibility = View.VISIBLE
                blank_view.visibility = View.GONE
            }
        }
    }
}
