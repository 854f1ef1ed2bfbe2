/*
 * Shows every create theme in a two-column staggered grid, with pull-to-refresh and paged
 * load-more. Each load builds a new CreateThemesPresenter, which reports back through
 * showSuccessView or showFailureView, and adds the returned disposable to the base activity's
 * composite. The page field drives both the request and whether results replace or extend the
 * list. isLoading covers only the swipe refresh, while the adapter's load-more module tracks its
 * own loading state.
 */
package cn.galvivo.modules.main.ui.activity

import ads.ThemesPresenter
import ads.ThemesView
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.create.presenter.CreateThemesPresenter
import app.richtext.RichTextHelper
import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.modules.main.model.bean.CreateRecommendTopic
import cn.galvivo.modules.main.model.bean.CreateThemesBean
import cn.galvivo.modules.main.ui.adapter.AllCreateThemesAdapter
import cn.galvivo.ui.view.LoadMoreFooterView
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import com.chad.library.adapter.base.listener.OnLoadMoreListener

class AllCreateThemesActivity : BaseActivity(), ThemesView, OnLoadMoreListener {

    private val pageSize = 10
    /**
     * The server chooses the next value: after each non-empty result it is taken from the last
     * item's page field.
     */
    private var page = 0
    /**
     * Set only by pull-to-refresh, so a second swipe is ignored until a result or failure clears
     * it.
     */
    private var isLoading: Boolean = false
    private lateinit var mAdapter: AllCreateThemesAdapter
    lateinit var recyclerView: RecyclerView
    lateinit var swipeRefresh: SwipeRefreshLayout

    /**
     * Returns a new presenter on each call, and no presenter is kept between loads.
     */
    fun createPresenter(): ThemesPresenter {
        return CreateThemesPresenter(this)
    }
    private fun initView() {
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
        mAdapter = AllCreateThemesAdapter(arrayListOf())
        recyclerView.adapter = mAdapter
        mAdapter.loadMoreModule.setOnLoadMoreListener(this)
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as CreateRecommendTopic
            // Disables the tapped view for a while so fast repeated taps do not open the template
            // screen several times.
            RichTextHelper.disableViewTemporarily(view)
            if (!isFinishing && !isDestroyed) {
                CreateThemeTemplateActivity.start(this, item.id.toString())
            }
        }
        mAdapter.loadMoreModule.loadMoreView = LoadMoreFooterView()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131558443)
        swipeRefresh = findViewById(R.id.swipeRefresh)
        recyclerView = findViewById(R.id.recyclerView)
        initView()
        // The first load uses page 0, so its result replaces the empty list.
        val disposable = createPresenter().loadThemes(page, pageSize)
        mCompositeDisposable.add(disposable)
        swipeRefresh.setOnRefreshListener {
            if (!isLoading) {
                isLoading = true
                // Resetting to 0 makes showSuccessView replace the list instead of appending to
                // it.
                page = 0
                val disposable = createPresenter().loadThemes(page, pageSize)
                mCompositeDisposable.add(disposable)
            }
        }
    }

   override fun onDestroy() {
       super.onDestroy()
   }

    /**
     * Requests whatever page the last loaded item carried, without changing it here.
     */
    override fun onLoadMore() {
        val disposable = createPresenter().loadThemes(page, pageSize)
        mCompositeDisposable.add(disposable)
    }

    override fun showFailureView(msg: String) {
        ToastUtils2.showShortToast(msg)
        // Stops the refresh spinner only when a swipe started this load.
        if (isLoading) {
            isLoading = false
            swipeRefresh.isRefreshing = false
        }
        // Marks load-more as failed only if a load-more request is running, so its footer can
        // offer a retry.
        if (mAdapter.loadMoreModule.isLoading) {
            mAdapter.loadMoreModule.loadMoreFail()
        }
    }

    override fun showSuccessView(data: CreateThemesBean) {
        if (isLoading) {
            isLoading = false
            swipeRefresh.isRefreshing = false
        }
        // An empty or missing theme list ends load-more and leaves page and the shown items
        // unchanged, even after a refresh.
        if (ValidationUtils.isCollectionEmpty(data.themes)) {
            mAdapter.loadMoreModule.loadMoreEnd()
        } else {
            // With page 0 the list is replaced. For example, if the last item then has page 1, the
            // next load-more asks for page 1 and appends its items.
            if (page > 0) {
                mAdapter.addData(data.themes)
                mAdapter.loadMoreModule.loadMoreComplete()
            } else {
                mAdapter.setNewInstance(data.themes)
            }
            // Takes the next page from the last loaded item, so that item's page value decides the
            // following request.
            page = (data.themes[data.themes.size - 1] as CreateRecommendTopic).page
        }
    }

    companion object {

    }
}
