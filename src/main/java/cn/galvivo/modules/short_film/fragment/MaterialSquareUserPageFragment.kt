/*
 * Shows one user's materials in a two-column staggered grid and pages them in through a requester
 * built from this fragment, which reports back through showFeed or showFailureView. onViewCreated
 * reads the arguments, builds the adapter and registers with EventBus. The first onResume then
 * sends the first request, and later requests come from the adapter's load-more callback. Each
 * request passes offset, which is the count of items received so far. The items list mirrors
 * everything received, so fave events can be matched by id and the detail screen gets the full
 * list; onDestroy unregisters from EventBus.
 */
package cn.galvivo.modules.short_film.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import cn.galvivo.R
import cn.galvivo.modules.main.model.bean.MaterialUserPageFeedBean
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.modules.short_film.activity.MaterialSquareDetailActivity
import cn.galvivo.modules.short_film.adapter.MaterialSquareUserPageFragAdapter
import cn.galvivo.modules.short_film.bean.synergism.MaterialSquareInfo
import cn.galvivo.modules.short_film.event.MaterialfaveStateChangedEvent
import cn.galvivo.ui.view.LoadMoreFooterAlt2View
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils

import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import app.material.view.MaterialFeedRequester
import app.material.view.UserFeedView

import pelsario.MaterialSelection

import app.export.UserPageFeedPresenter

/**
 *
 * 用户主页（作品）
 */
@SensorsDataFragmentTitle(title = "列表")
class MaterialSquareUserPageFragment : BaseFragment(), UserFeedView, OnLoadMoreListener {

    companion object

    private var recyclerView: RecyclerView? = null
    private var userId = 0
    private var tabId = 0
    private var offset = 0    // 首次请求为0
    private lateinit var mAdapter: MaterialSquareUserPageFragAdapter
    private var source = ""
    private var firstLoad = true

    private val pageSize = 20
    /**
     * Every received item in arrival order; an index found here is used directly as an adapter
     * position in onCollectedEvent.
     */
    private var items = mutableListOf<MaterialSquareInfo.MaterialItem>()

    /**
     * Linear scan comparing each item's id, widened to Long, with the given id; returns the first
     * matching index, or -1 when nothing matches or the list is empty.
     */
    private fun findItemIndex(id: Long): Int {
        items?.let {
            (0 until it.size)
                    .find { it -> items!![it].id.toLong() == id }
                    ?.let { return it }
        }
        return -1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_material_square_user_page, container, false)
        return v
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun createApi(): MaterialFeedRequester {
        return UserPageFeedPresenter(this)
    }

    /**
     * mAdapter is already set because onViewCreated runs before onResume; only the first resume
     * fetches (at offset 0), and later resumes just rebind the existing rows without re-fetching.
     */
    override fun onResume() {
        super.onResume()
        if (firstLoad) {
            compositeDisposable.add(createApi().fetchFeed(userId, offset, pageSize, tabId, source))
            firstLoad = false
        } else {
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Reuses the current offset, so the request starts right after the last item already received.
     */
    override fun onLoadMore() {
        // 加载更多
        compositeDisposable.add(createApi().fetchFeed(userId, offset, pageSize, tabId, source))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Missing keys leave the ids at 0 and source as an empty string.
        arguments?.let { bundle ->
            userId = bundle.getInt("user_id")
            source = bundle.getString("source", "")
            tabId = bundle.getInt("tab_id")
        }

        recyclerView = view.findViewById(R.id.recycler_view)
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerView?.layoutManager = layoutManager
        // The adapter gets its own copy, so later pages are added to both the adapter and items
        // separately.
        mAdapter = MaterialSquareUserPageFragAdapter(ArrayList(items))
        recyclerView?.adapter = mAdapter
        mAdapter.loadMoreModule.setOnLoadMoreListener(this)

        val emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty, recyclerView?.parent as ViewGroup, false)
        emptyView.findViewById<TextView>(R.id.description_empty_tv).apply {
            text = "暂无素材"
        }
        mAdapter.setEmptyView(emptyView)


        mAdapter.setOnItemClickListener { adapter, view, position ->
            val data = adapter.data[position] as MaterialSquareInfo.MaterialItem
            // The whole received list, not just the tapped item, is published to the shared
            // selection, and the tapped position is passed to the detail screen.
            MaterialSelection.getInstance().setMaterialItems(items)       // 将这些信息传递给预览页面
            MaterialSquareDetailActivity.showActivityForResult(context, null, source, 200, position, 200)
        }
        mAdapter.loadMoreModule.loadMoreView = LoadMoreFooterAlt2View()
    }

    /**
     * An empty page ends load-more and, on the first page, installs the empty list so the empty
     * view shows. Otherwise it appends or replaces, then advances offset; e.g. 20 items give
     * offset 20, another 20 give 40, and an empty third page leaves it at 40.
     */
    override fun showFeed(data: MaterialUserPageFeedBean) {
        if (ValidationUtils.isCollectionEmpty(data.items)) {
            mAdapter.loadMoreModule.loadMoreEnd() // 没有更多数据
            if (offset == 0) {
                mAdapter.setNewInstance(data.items) // 第一页为空处理
            }
            return
        }
        if (offset > 0) { //加载更多
            mAdapter.loadMoreModule.loadMoreComplete() //加载完成
            mAdapter.addData(data.items)  //加载更多，追加数据到集合
        } else { //首次加载
            mAdapter.setNewInstance(data.items) //刷新，加载数据
        }
        items.addAll(data.items)
        offset = items.size
    }

    /**
     * Only a failed later page marks load-more as failed; a failed first page shows just the
     * toast.
     */
    override fun showFailureView(msg: String) {
        ToastUtils2.show(msg)
        if (offset > 0) {
            mAdapter.loadMoreModule.loadMoreFail()
        }
    }

    /**
     * 通知收藏状数据更新
     */
    @Subscribe
    fun onCollectedEvent(event: MaterialfaveStateChangedEvent) {
        // Events for materials not in this feed are ignored.
        val index = findItemIndex(event.material.id.toLong())
        if (index < 0) {
            return
        }
        val item = mAdapter.getItem(index) as MaterialSquareInfo.MaterialItem
        // The count moves by one toward the new state, e.g. a fave with count 5 gives 6 and an
        // unfave gives 4.
        item.faved = event.fave
        if (item.faved) {
            item.fav_count++
        } else {
            item.fav_count--
        }
        mAdapter.notifyItemChanged(index)
    }

}
