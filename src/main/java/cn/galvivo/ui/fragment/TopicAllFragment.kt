/*
 * Shows a paged list of topic content in a RecyclerView, loading pages through
 * TopicAllFragPresenter and getting results back through the TopicAllFragView callbacks. A first
 * load comes from lazyLoad or refreshData and is handled by showData. Further pages are requested
 * by the adapter's load-more listener through loadMore and handled by showMoreData or
 * afterLoadMoreError. These paths share offset, noMoreData and dataList. The presenter and the
 * EventBus subscription exist only from onViewCreated until onDestroyView, so a lazyLoad that
 * comes earlier is held in loadPending.
 */
package cn.galvivo.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import cn.galvivo.R
import cn.galvivo.bean.TopicAllFragEntity
import cn.galvivo.modules.main.ui.adapter.TopicAllFragAdapterV2
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.mvp.presenter.TopicAllFragPresenter
import cn.galvivo.util.ToastUtil
import cn.galvivo.utils.event.CommonShareDeleteEvent

import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import org.greenrobot.eventbus.ThreadMode

import mvpcontract.TopicAllFragView

@SuppressLint("ValidFragment")
@SensorsDataFragmentTitle(title = "内容列表")
class TopicAllFragment(
    private var topicId: String,
    private var topicParam: String,
    private var topicType: String,
    private var topicName: String,
) : BaseFragment(), TopicAllFragView {
    private var rootView: View? = null
    private var presenter: TopicAllFragPresenter? = null
    private var recyclerView: RecyclerView? = null
    private var errorLayout: LinearLayout? = null
    private var loadingLayout: RelativeLayout? = null
    private var emptyView: TextView? = null
    private var refreshCallback: RefreshCallback? = null
    /**
     * Start index of the most recently requested page, stepping by pageSize (0, 10, 20…);
     * refreshData sets it back to 0.
     */
    private var offset = 0
    private val pageSize = 10
    private var firstLoad = true
    /**
     * Set when lazyLoad runs before onViewCreated has created the presenter; onViewCreated then
     * sends the request.
     */
    private var loadPending = false
    private val logTag = "TopicAllFragment---"

    var adapter: TopicAllFragAdapterV2? = null
        private set
    private var dataList: ArrayList<TopicAllFragEntity.Ob> =
        arrayListOf()
    private var defaultEntity: TopicAllFragEntity.Ob = TopicAllFragEntity.Ob()
    /**
     * Set once a page returns fewer than pageSize items; after that, loadMore does nothing until
     * refreshData clears it.
     */
    private var noMoreData: Boolean = false

    override fun beforeInitData() {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.frag_topic_class_list, container, false)
        return rootView
    }


    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        adapter?.resetPlayer()
    }

    /**
     * Runs on the main thread because it updates the adapter. It removes only the first item whose
     * target id, as a string, equals the event id. If nothing matches, the list and adapter are
     * left unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: CommonShareDeleteEvent) {
        var item: TopicAllFragEntity.Ob
        var i: MutableIterator<TopicAllFragEntity.Ob> = dataList.iterator()
        while (i.hasNext()) {
            item = i.next()
            if (item.target.id.toString() == event.id) {
                i.remove()
                adapter?.setData(dataList)
                break
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recyclerView)
        loadingLayout = view.findViewById(R.id.loading_layout)
        errorLayout = view.findViewById(R.id.error_layout)
        emptyView = view.findViewById(R.id.empty_view)
        // The presenter is created here, so requestData, loadMore and refreshData do nothing
        // before this point, because they call it through a null-safe call.
        presenter = TopicAllFragPresenter(this)
        initRecyclerView()
        if (loadPending) {
            loadPending = false
            requestData()
        }
    }


    override fun showErrorView() {
        loadingLayout?.visibility = View.GONE
        errorLayout?.visibility = View.VISIBLE
    }

    override fun showTip(msg: String) {
        ToastUtil.show(msg)
    }

    //加载下一页
    private fun loadMore() {
        if (noMoreData) {
            return
        }
        // The offset moves forward before the request so that the next page is asked for;
        // afterLoadMoreError moves it back if the request fails.
        offset += pageSize
        presenter?.loadTopicList(topicId, topicParam, offset, pageSize)?.let { compositeDisposable.add(it) }
    }

    override fun afterLoadMoreError(e: Throwable) {
        // Moving back only from pageSize or higher keeps offset from going negative. For example,
        // a failed request at 10 returns offset to 0, so the next loadMore asks for 10 again.
        if (offset >= pageSize) offset -= pageSize
    }

    override fun showMoreData(data: TopicAllFragEntity) {
        // For example, 7 items with a pageSize of 10 marks the end of the list.
        noMoreData = data.contents.size < pageSize

        val list: List<TopicAllFragEntity.Ob> = data.contents
        dataList.addAll(list)
        adapter?.setData(dataList)
    }

    interface RefreshCallback {
        fun refreshedData()
    }


    override fun showData(data: TopicAllFragEntity) {
        loadingLayout?.visibility = View.GONE
        errorLayout?.visibility = View.GONE
        emptyView?.visibility = View.GONE
        // Offset 0 means a first load or a refresh, so the current list is replaced; any other
        // offset appends to it.
        if (offset == 0) { //刷新
            dataList.clear()
            dataList.addAll(data.contents)
        } else { //加载
            dataList.addAll(data.contents)
        }

        adapter?.setData(dataList)

        // The empty view appears only when the whole list is empty, not when one page is empty.
        if (dataList.size == 0) {
            loadingLayout?.visibility = View.GONE
            emptyView?.visibility = View.VISIBLE
        }

        refreshCallback?.refreshedData()
    }

    fun getTopicParam(): String {
        return topicParam
    }

    /**
     * Requests the page at the current offset without changing it.
     */
    fun requestData() {
        presenter?.loadTopicList(topicId, topicParam, offset, pageSize)?.let { compositeDisposable.add(it) }
    }

    fun initRecyclerView() {
        adapter = TopicAllFragAdapterV2(
            activity,
            topicParam,
            topicId,
            topicName
        )
        // Registration here is matched by the unregister in onDestroyView, so every time the view
        // is created the fragment subscribes again.
        EventBus.getDefault().register(this);
        adapter?.setLoadMoreListener { loadMore() }
        val llmg: LinearLayoutManager = LinearLayoutManager(activity)
        recyclerView?.layoutManager = llmg
        recyclerView?.adapter = adapter
        // 关闭条目变更动画
        (recyclerView?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    /**
     * 仅首次调用时请求数据
     */
    fun lazyLoad() {
        // After the first call, later calls do nothing, whether the request ran right away or was
        // deferred.
        if (firstLoad) {
            // Asked before the page's view (and presenter) exists, the request waits for onViewCreated
            if (presenter == null) loadPending = true else requestData()
            firstLoad = false
        }
    }

    /**
     * 从第一页重新加载
     */
    fun refreshData(param: String) {
        offset = 0
        noMoreData = false
        // Uses the given param for this request only; the topicParam field, which getTopicParam
        // returns, stays the same.
        presenter?.loadTopicList(topicId, param, offset, pageSize)?.let { compositeDisposable.add(it) }
    }

    fun setRefreshCallback(refreshedCallBack: RefreshCallback) {
        this.refreshCallback = refreshedCallBack
    }
}
