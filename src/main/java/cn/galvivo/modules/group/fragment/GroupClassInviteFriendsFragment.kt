/*
 * Shows a paged, pull-to-refresh list of friends for one groupId and page value. Each request goes
 * through a new GroupInviteFriendsPresenter, which answers through showSuccessView or
 * showFailureView. The first load waits until the view exists and the visibleToUser flag holds.
 * Later loads come from a swipe, which uses offset 0, or from reaching the last row while
 * scrolling down, which uses the last item's seq. The refreshing, appending and loading flags tell
 * each callback which kind of request it is answering, and the callback clears them.
 */
package cn.galvivo.modules.group.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.galvivo.R
import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.modules.group.adapter.GroupClassInviteFriendsAdapter
import cn.galvivo.modules.group.model.bean.GroupInviteFriendBean
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.ui.view.BlankView
import cn.galvivo.util.ToastUtils2
import contract.GroupInviteFriendPresenter
import contract.GroupInviteFriendView
import app.group.presenter.GroupInviteFriendsPresenter

class GroupClassInviteFriendsFragment: BaseFragment(), GroupInviteFriendView {
    companion object {
        /**
         * groupId is lateinit, so it must be set before onViewCreated reaches setupViews; this
         * factory sets it and page on the new instance.
         */
        fun newInstance(groupId: String, page: Int): GroupClassInviteFriendsFragment {
            return GroupClassInviteFriendsFragment().apply {
                this.groupId = groupId
                this.page = page
            }
        }
    }


    private var swipeRefresh: SwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var blankView: BlankView? = null
    private var loadingView: RelativeLayout? = null


    lateinit var groupId: String

    /**
     * Passed to every loadFriends call and to the adapter as inviteType.
     */
    var page: Int = 0

    // 是否正在下拉刷新
    private var refreshing = false

    // 是否向下滚动
    private var scrollingDown = false

    // 是否正在加载更多?
    private var appending = false

    // 避免重复请求
    private var loading: Boolean = false

    // 是否需要首次加载
    private var needsLoad = true

    // 视图是否已创建
    private var viewCreated = false

    /**
     * Holds every loaded row in order; the last entry's seq becomes the offset for the next page.
     */
    var friends: MutableList<GroupInviteFriendBean> =  mutableListOf()

    private val logTag = "GroupClassInviteFriendsFragment--"

    /**
     * Built on first use with requireContext(), which throws when the fragment is not attached;
     * setupViews is its first use.
     */
    private val adapter by lazy {
        GroupClassInviteFriendsAdapter(requireContext())
    }

    private fun createPresenter(): GroupInviteFriendPresenter {
        return GroupInviteFriendsPresenter(this);
    }
    fun setupViews() {
        swipeRefresh?.setOnRefreshListener {
            refreshing = true
            loading = true
            // Offset 0 asks for the first page, and showSuccessView then replaces the list because
            // appending stays false.
            createPresenter().loadFriends(groupId, page, 0)
        }

        val layoutManager = MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView?.layoutManager = layoutManager

        recyclerView?.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // 监听已经到达最后底部
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Matches only when the last loaded row is fully shown once scrolling stops,
                    // e.g. position 19 with 20 friends.
                    if (layoutManager.findLastCompletelyVisibleItemPosition() == friends.size - 1) {
                        // The loading check keeps a second page request from starting while one is
                        // pending; the swipe path does not check it.
                        if (scrollingDown && !loading) {
                            appending = true
                            loading = true
                            createPresenter().loadFriends(groupId, page, friends[friends.size - 1].seq)
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only the sign of the latest scroll step counts: a final dy of -3 clears the
                // flag, so ending on an upward nudge blocks paging.
                scrollingDown = if (dy > 0) true else false
            }
        })

        adapter.groupId = groupId
        adapter.inviteType = page

        recyclerView?.adapter = adapter
    }
    fun loadIfReady(){
        // onViewCreated and setUserVisibleHint both call this, so whichever of the two comes last
        // starts the load; clearing needsLoad keeps it to once per instance.
        if (visibleToUser && needsLoad && viewCreated) {
            loading = true
            createPresenter().loadFriends(groupId, page, 0)
            needsLoad = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.activity_group_class_invite_students, container, false)
        return view
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeRefresh = view.findViewById(R.id.swipe_refresh)
        recyclerView = view.findViewById(R.id.recycler_view)
        blankView = view.findViewById(R.id.blank_view)
        loadingView = view.findViewById(R.id.loading_view)

        setupViews()
        // Set after setupViews, so loadIfReady cannot call the presenter before the listeners and
        // adapter are in place.
        viewCreated = true
        loadIfReady()

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        loadIfReady()
    }
    override fun showFailureView(msg: String) {
        // A failed request ends like a finished one, so scroll paging and pull-to-refresh work
        // again and the next result is not taken for a page to append.
        loading = false
        appending = false
        if (refreshing) {
            refreshing = false
            swipeRefresh?.isRefreshing = false
        }
        loadingView?.visibility = View.GONE
        blankView?.visibility = View.VISIBLE
        ToastUtils2.showShortToast(msg)
    }

    override fun showSuccessView(data: List<GroupInviteFriendBean>) {
        // With 20 rows shown, an appended page of 10 gives 30 rows; any other result, such as 20
        // from a refresh, replaces all the rows.
        if (appending) {
            friends.addAll(data)
            appending = false
        } else {
            friends.clear()
            friends.addAll(data)
        }

        adapter.updateItems(friends)
        // 数据是否为空?
        if (friends.size == 0) {
            blankView?.setVisibility(View.VISIBLE)
        } else {
            blankView?.setVisibility(View.GONE)
        }

        loadingView?.setVisibility(View.GONE)

        if (refreshing) {
            refreshing = false
            swipeRefresh?.isRefreshing = false
        }
        // Cleared only after the list and views are updated, so the next scroll to the bottom can
        // request another page.
        loading = false
    }
}
