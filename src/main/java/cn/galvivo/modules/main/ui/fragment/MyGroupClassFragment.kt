/*
 * Lists a user's class groups in pages of 20. Pull-to-refresh reloads from offset 0, and scrolling
 * to the last item requests the next page at an offset equal to the adapter's current size.
 * Arguments supply the user id and share kind and are read after the list is set up, which then
 * triggers the first load. Two flags, refreshing and loading, keep the scroll listener from firing
 * a second request while one runs. A third, scrolledDown, records whether the latest scroll moved
 * down.
 */
package cn.galvivo.modules.main.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import api.ApiClient
import cn.galvivo.R
import cn.galvivo.modules.main.model.bean.GroupList
import cn.galvivo.modules.main.ui.adapter.ClassAdapter
import cn.galvivo.ui.view.BlankView
import cn.galvivo.util.ValidationUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@SensorsDataFragmentTitle(title = "我的群组列表")
class MyGroupClassFragment : BaseFragment() {

    private var recyclerView: RecyclerView? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private var blankView: BlankView? = null

    /**
     * A missing argument becomes an empty string in readArguments.
     */
    private var userId: String? = null
    /**
     * True only while a load-more request started by the scroll listener is pending.
     */
    private var loading = false
    // 下拉刷新
    private var refreshing = false
    // 上拉滑动
    private var scrolledDown = false
    private var shareKind: String? = null

    /**
     * Created on first access, which happens in setupRecyclerView.
     */
    private val contentAdapter: ClassAdapter by lazy {
        ClassAdapter(
                activity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.rv_group_list)
        refreshLayout = view.findViewById(R.id.refresh_layout)
        blankView = view.findViewById(R.id.blank_view)

        // Runs before readArguments so the adapter and listeners exist before the first load is
        // issued.
        setupRecyclerView()

        readArguments()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_group_list, container, false)
    }

    /**
     * 加载数据
     *
     * @param from 获取数据的起始位置
     */
    private fun loadGroups(from: Int) {
        // from is the offset of the first group wanted; the page size is fixed at 20 and the group
        // type at "class".
        ApiClient.getInstance().apiService.getUserGroups(
                userId ?: "", from, 20, 0, "class", shareKind
                ?: ""
        )
                .enqueue(object : Callback<GroupList> {
                    override fun onResponse(call: Call<GroupList>, response: Response<GroupList>) {
                        // 刷新成功
                        if (!loading && response.body() != null) {
                            if (ValidationUtils.isCollectionEmpty(response.body()!!.group)) {
                                blankView?.visibility = View.VISIBLE
                                refreshLayout?.visibility = View.GONE
                            } else {
                                blankView?.visibility = View.GONE
                                refreshLayout?.visibility = View.VISIBLE
                            }
                        }

                        // Stops the spinner only if a pull-to-refresh started it.
                        if (refreshLayout?.isRefreshing == true) {
                            refreshing = false
                            refreshLayout?.isRefreshing = refreshing
                        }
                        // The body's groups go to the adapter for every response that has a body,
                        // whether it was a first page, a refresh or a next page.
                        response.body()?.run {
                            contentAdapter.setGroups(this.group)
                        }
                        // Cleared last, after the visibility check above has read it.
                        loading = false
                    }

                    override fun onFailure(call: Call<GroupList>, t: Throwable) {
                        // A failure stops the spinner and clears the in-flight flags; the current
                        // list and visibility stay as they were.
                        refreshing = false
                        loading = false
                        refreshLayout?.isRefreshing = false
                    }
                })
    }

    private fun readArguments() {
        val arguments = arguments
        arguments?.run {
            userId = this.getString(ARG_USER_ID)
            // The request needs non-null strings, so missing values become empty.
            userId = if (userId  == null) "" else userId

            shareKind = this.getString(ARG_SHARE_KIND)
            shareKind = if (shareKind == null) "" else shareKind
        }
        // Starts the first load even when there are no arguments.
        loadGroups(0)
    }

    private fun setupRecyclerView() {

        recyclerView?.run {
            adapter = contentAdapter
            val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            layoutManager = linearLayoutManager

            addOnScrollListener(object : RecyclerView.OnScrollListener() {

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Ignores scroll state changes while a request runs, so one bottom reach
                    // issues one request.
                    if (refreshing || loading) return
                    if (contentAdapter.data == null || contentAdapter.data!!.isEmpty()) return

                    // Example: with 20 items, last completely visible position 19 and a downward
                    // last scroll, loading is set and offset 20 is requested.
                    val lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                    val totalItemCount = contentAdapter.data!!.size

                    // 到达底部，加载更多
                    if (lastVisibleItem == totalItemCount - 1 && scrolledDown) {
                        // Set before the call so onResponse can tell this was a load-more.
                        loading = true
                        loadGroups(contentAdapter.data!!.size)
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Holds whether the latest scroll step moved down; a step with dy of 0 or less
                    // clears it.
                    scrolledDown = dy > 0
                }
            })

        }

        refreshLayout?.setOnRefreshListener {
            // Marks a refresh, keeping the scroll listener idle until onResponse or onFailure
            // clears the flag.
            refreshing = true
            loadGroups(0)
        }
    }

    companion object {
        private const val ARG_USER_ID = "userId"
        private const val ARG_SHARE_KIND = "share_kind"

        /**
         * shareKind may be null; readArguments turns null into an empty string.
         */
        fun newInstance(userId: String, shareKind: String?): MyGroupClassFragment {
            val fragment = MyGroupClassFragment()
            val args = Bundle()
            args.putString(ARG_USER_ID, userId)
            args.putString(ARG_SHARE_KIND, shareKind)
            fragment.arguments = args

            return fragment
        }
    }
}
