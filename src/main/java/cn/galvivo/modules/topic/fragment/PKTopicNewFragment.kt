/*
 * Shows a paged list of PK topic contents in a RecyclerView, asking the presenter for either
 * latest or hot topics depending on listType, always for the same pkId. onViewCreated binds the
 * views, creates the presenter and sets up the adapter before loadData resets the paging state and
 * requests page 1. The presenter reports back through onInitDataSuccess, onLoadMoreSuccess,
 * afterLoadMoreError, showErrorView and onLikeChanged. The adapter's load-more module drives
 * further pages through onLoadMore, and both the retry button and an EventBus refresh event
 * restart from page 1 through resetAndLoad.
 */
package cn.galvivo.modules.topic.fragment

import analytics2.StatUtil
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
import cn.galvivo.consts.ColorvPlace
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity
import cn.galvivo.modules.main.model.bean.RequestShareBody
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.modules.topic.adapter.PKTopicFragmentAdapter
import cn.galvivo.modules.topic.bean.PKTopicListEntity
import cn.galvivo.modules.topic.bean.RefreshPKTopicActivityEntity
import cn.galvivo.net.ServerHandler
import cn.galvivo.ui.activity.CommonShareActivity
import cn.galvivo.ui.activity.UserDetailActivity
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.ui.view.LoadMoreFooterAltView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import topic.contract.TopicListView
import topic.presenter.TopicListPresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * listType 0 loads latest topics and any other value loads hot topics; pkId is passed unchanged to
 * every presenter load call.
 */
@SuppressLint("ValidFragment")
class PKTopicNewFragment(
        val listType: Int = 0,
        val pkId: Int = -1
) : BaseFragment(), TopicListView, OnLoadMoreListener {
    private var disposables: CompositeDisposable? = null
    private var rootView: View? = null
    private var retryView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var errorLayout: LinearLayout? = null
    private var loadingLayout: RelativeLayout? = null
    private var presenter: TopicListPresenter? = null
    private var topicList: PKTopicListEntity? = null
    private var offset = 0
    private val pageSize = 20
    /**
     * Assigned in initViews, so loadData and beforeInitData only work after initViews has run,
     * which onViewCreated guarantees by calling it first.
     */
    private lateinit var adapter: PKTopicFragmentAdapter
    /**
     * Becomes true when a page comes back with zero contents, after which onLoadMore ends paging
     * instead of sending another request.
     */
    private var noMoreContent = false
    /**
     * Number of the last page requested: 1 after a reset, pre-incremented per load-more and
     * decremented on failure, so after page 1 a request for 2 that fails drops back to 1 and the
     * next attempt asks for 2 again.
     */
    private var pageNumber = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.round_chart_fragment, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        retryView = view!!.findViewById<View>(R.id.retry_textview) as TextView
        recyclerView = view.findViewById<View>(R.id.list) as RecyclerView
        errorLayout = view.findViewById<View>(R.id.error_layout) as LinearLayout
        loadingLayout = view.findViewById<View>(R.id.loading_layout) as RelativeLayout
        // The presenter must exist before loadData, since the safe calls on a null presenter would
        // send no request at all.
        presenter = TopicListPresenter(this)
        initViews()
        loadData()
    }

    /**
     * Resets paging first, then requests page 1 with size set to pageSize and keeps the returned
     * disposable in compositeDisposable.
     */
    private fun loadData() {
        beforeInitData()
        (
                if (listType == 0) {
                     presenter?.loadLatestTopics(pkId, hashMapOf("size" to pageSize.toString(), "page" to "1"))
                } else {
                     presenter?.loadHotTopics(pkId, hashMapOf("size" to pageSize.toString(), "page" to "1"))
                }
        )?.let { compositeDisposable.add(it) }
    }

    private fun initViews() {
        // Registered here and unregistered in onDestroyView, pairing one registration with each
        // created view.
        EventBus.getDefault().register(this)
        retryView?.setOnClickListener { resetAndLoad() }
        recyclerView?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        adapter = PKTopicFragmentAdapter(mutableListOf())
        adapter.itemActionListener = object : PKTopicFragmentAdapter.ItemActionListener {
            // The stat event is sent whether or not requestLike passes its login check.
            override fun onItemAction(item: PKTopicListEntity.Content, position: Int) {
                requestLike(item, position)
                StatUtil.onEvent(51901026,
                        mapOf("contentId" to item.id.toString(), "topicId" to item.topic.id.toString(), "topicName" to item.topic.name))
            }

        }
        // Inflated against the list's parent for layout params but not attached, because the
        // adapter shows it only when its data is empty.
        val emptyView = activity?.layoutInflater?.inflate(R.layout.empty_view_default, recyclerView?.parent as ViewGroup, false)
        emptyView?.let {
            it.findViewById<TextView>(R.id.title).text = "\u6682\u65e0\u6570\u636e"
            adapter.setEmptyView(it)
        }
        adapter.loadMoreModule.setOnLoadMoreListener(this)
        adapter.loadMoreModule.loadMoreView = LoadMoreFooterAltView()
        // Keeps load-more from firing when the first page does not fill the screen.
        adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false

        (recyclerView?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerView?.adapter = adapter
        adapter.setOnItemChildClickListener { adpater, view, position -> onItemChildClick(adpater, view, position) }
    }

    /**
     * Branches on the clicked child's id; the shared map carries topicId for the root and avatar
     * stats, while the other branches log their own maps.
     */
    private fun onItemChildClick(adpater: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.getItem(position)
        val data = HashMap<String, String>()
        data["topicId"] = (item.topicId.toString())
        when (view.id) {
            R.id.root_view -> {
                UnifyJumpHandler.INS.jump(activity, item.route, false)
                data["contentId"] = "" + item.id
                StatUtil.onEvent(52305005, data)
            }
            R.id.avatar -> {
                UserDetailActivity.start(activity, item.publisher.id)
                data["userId"] = "" + item.userId
                StatUtil.onEvent(52305006, data)
            }
            R.id.comment_holder -> {
                UnifyJumpHandler.INS.jump(activity, item.commentRoute, false)
                StatUtil.onEvent(51901027,
                        mapOf("contentId" to item.id.toString(), "topicId" to item.topic.id.toString(), "topicName" to item.topic.name))
            }
            R.id.ll_share -> {
                // When not logged in, checkLogin opens the login screen tagged "share" and no
                // share screen starts.
                if (checkLogin("share")) {
                    StatUtil.onEvent(51901028,
                            mapOf("contentId" to item.id.toString(), "topicId" to item.topic.id.toString(), "topicName" to item.topic.name))
                    val shareBody = RequestShareBody()
                    shareBody.id = "" + item.id
                    shareBody.kind = "topic_content"
                    shareBody.place = ColorvPlace.pk_topic_page.name
                    context?.let { CommonShareActivity.start(it, shareBody) }
                }
            }
            // Only flips the local pressed flag and redraws that row; nothing is sent to the
            // server.
            R.id.likeStatus -> togglePressed(item, adpater, position)
        }
    }


    private fun requestLike(content: PKTopicListEntity.Content, position: Int) {
        if (checkLogin("like")) {
            // The presenter reports success through onLikeChanged with the same position.
            presenter?.doLike(content.id, content, position)
        }
    }

    @SuppressLint("AutoDispose")
    override fun onLikeChanged(position: Int) {
        val content = adapter.data[position]
        if (content.isLike == 0) {
            content.likeCount = content.likeCount + 1
        } else {
            content.likeCount = content.likeCount - 1
        }
        content.isLike = 1 - content.isLike
        // Only a new like waits 800 ms before refreshing; an unlike refreshes at once.
        if (content.isLike == 1) {
            // delay the refresh so the like animation can finish first
            val disposable = Observable.timer(800L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { adapter.notifyDataSetChanged() }
            disposables?.addAll(disposable)
        } else {
            adapter.notifyDataSetChanged()
        }
    }

    private fun togglePressed(content: PKTopicListEntity.Content, adapter: BaseQuickAdapter<*, *>, position: Int) {
        content.isPressed = !content.isPressed
        adapter.notifyItemChanged(position)
    }

    /**
     * An empty page still calls loadMoreComplete, but sets noMoreContent so the next onLoadMore
     * calls loadMoreEnd instead of requesting.
     */
    override fun onLoadMoreSuccess(data: PKTopicListEntity) {
        noMoreContent = data.contents.size == 0
        data.contents.let {
            adapter.addData(data.contents)
            adapter.loadMoreModule.loadMoreComplete()
        }
    }

    override fun afterLoadMoreError(e: Throwable) {
        // Undoes the pre-increment from onLoadMore so the failed page number is requested again on
        // retry.
        pageNumber--
        adapter.loadMoreModule.loadMoreFail()
    }

    override fun beforeInitData() {
        // Re-enabled on every fresh load so a list that reached its end can page again after a
        // refresh.
        adapter.loadMoreModule.isEnableLoadMore = true
        offset = 0
        noMoreContent = false
        pageNumber = 1
    }

    /**
     * Replaces the whole list rather than appending, so a refresh discards previously loaded
     * pages.
     */
    override fun onInitDataSuccess(data: PKTopicListEntity) {
        loadingLayout?.visibility = View.GONE
        errorLayout?.visibility = View.GONE
        topicList = data
        adapter.setList(data.contents)
        adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false  //状态:加载更多
        // An empty first page also makes onLoadMore end paging through its empty-data check.
        noMoreContent = data.contents.size == 0 //当前数据总条数为0， 则没有更多
    }

    override fun showLoadingView() {
        loadingLayout?.visibility = View.VISIBLE
    }

    override fun showErrorView() {
        loadingLayout?.visibility = View.GONE
        errorLayout?.visibility = View.VISIBLE
    }



    override fun onLoadMore() {
        // Three cases: no data ends without the end footer, noMoreContent ends normally, otherwise
        // the next page is requested.
        if (adapter.data.size == 0) {  //第一页没数据,不加载更多
            adapter.loadMoreModule.loadMoreEnd(false)
            return
        }
        if (noMoreContent) {
            adapter.loadMoreModule.loadMoreEnd()

        } else {
            (
                    if (listType == 0) {
                        // The pre-increment means page 2 is the first page requested here, because
                        // page 1 came from loadData.
                        presenter?.loadLatestTopics(pkId, hashMapOf("page" to (++pageNumber).toString(), "length" to pageSize.toString()))
                    } else {
                        presenter?.loadHotTopics(pkId, hashMapOf("page" to (++pageNumber).toString(), "length" to pageSize.toString()))
                    }
            )?.let { compositeDisposable.add(it) }
        }
    }

    /**
     * Delivered on the main thread because resetAndLoad changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: RefreshPKTopicActivityEntity) {
        resetAndLoad()
    }

    private fun resetAndLoad() {
        // The loading overlay replaces the error view only when an error is showing; otherwise the
        // current list stays visible while page 1 reloads.
        if (errorLayout?.visibility == View.VISIBLE) {
            errorLayout?.visibility = View.GONE
            loadingLayout?.visibility = View.VISIBLE
        }
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Returns false and opens the login screen with the given source tag when ServerHandler
     * reports no logged-in user.
     */
    private fun checkLogin(from: String): Boolean {
        if (!ServerHandler.isLoggedIn()) {
            DefaultWechatLoginActivity.showActivity(context, from, false)
            return false
        }
        return true
    }
}
