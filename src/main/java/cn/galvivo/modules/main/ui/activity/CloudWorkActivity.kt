/*
 * Shows the user's published cloud works as a list that loads 20 at a time, with an edit mode for
 * choosing and deleting works and a download button on each item. Requests go to
 * CloudDiskFragmentPresenter, which answers through the CloudWorkView callbacks. beforeInitData
 * and showSuccessView reset and replace the list, and afterLoadMore or afterLoadMoreError append a
 * page or mark a failure. Downloads go through DownloadLocalAndDraftPresenter.sInstance, whose
 * progress listener is set in onCreate and cleared in onDestroy. download_status is 0 after
 * completion or failure and must be 0 to start a download, 1 while progress arrives, and 2 while
 * waiting.
 */
package cn.galvivo.modules.main.ui.activity

import analytics2.StatUtil
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ads.CloudWorkView
import app.create.presenter.CloudDiskFragmentPresenter
import cn.galvivo.application.BaseActivity
import cn.galvivo.modules.main.model.bean.CloudDiskEntity
import cn.galvivo.modules.main.model.bean.PostDeleteWorkEntity
import cn.galvivo.modules.main.model.bean.Work
import cn.galvivo.modules.main.presenter.DownloadLocalAndDraftPresenter
import cn.galvivo.modules.main.ui.adapter.CloudWorkAdapter
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.ui.view.TopBar
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.NetworkUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import cn.galvivo.R
import download.DownloadProgressListener
import org.jetbrains.anko.textColor

class CloudWorkActivity : BaseActivity(), CloudWorkView, OnLoadMoreListener {

    /**
     * Size of every loadData request, and the cutoff afterLoadMore uses to detect the last page.
     */
    val PAGE_SIZE = 20
    lateinit var mPresenter: CloudDiskFragmentPresenter
    lateinit var mAdapter: BaseQuickAdapter<Work, BaseViewHolder>
    /**
     * True once a page came back shorter than PAGE_SIZE; onLoadMore then ends paging instead of
     * requesting.
     */
    var mIsLoadComplete: Boolean = false
    /**
     * Sum of the sizes of appended pages, reset to 0 by beforeInitData; the first page is not
     * counted, so onLoadMore adds PAGE_SIZE to it.
     */
    var mCurPosition: Int = 0
    /**
     * Copied into isEditing of each newly loaded Work, so reloaded or appended items match the
     * current mode.
     */
    var mIsEditing = false
    lateinit var mDownloadPresenter: DownloadLocalAndDraftPresenter

    lateinit var swipe_refresh: SwipeRefreshLayout
    lateinit var rv_list: RecyclerView
    var mUpLoadAndDownListener: DownloadProgressListener? = null
    lateinit var tv_delete: TextView

    lateinit var cl_loading_page: ConstraintLayout
    lateinit var tb_bar: TopBar


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloud_work)
        swipe_refresh = findViewById(R.id.swipe_refresh)
        rv_list = findViewById(R.id.rv_list)
        tv_delete = findViewById(R.id.tv_delete)
        cl_loading_page = findViewById(R.id.cl_loading_page)
        tb_bar = findViewById(R.id.tb_bar)

        mPresenter = CloudDiskFragmentPresenter(this)
        mDownloadPresenter = DownloadLocalAndDraftPresenter.sInstance

        // Must run before setListener, or a null listener would be registered.
        initUploadListener()
        mDownloadPresenter.setListener(mUpLoadAndDownListener)
        // initView creates mAdapter, which the presenter callbacks and beforeInitData use, so it
        // has to come before initData.
        initView()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is unregistered from the shared presenter before the reference is dropped.
        mDownloadPresenter.setListener(null)
        mUpLoadAndDownListener = null
    }

    fun initData() {
        val disposable = mPresenter.loadData("published", 0, PAGE_SIZE)
        mCompositeDisposable.add(disposable)
    }

    fun initView() {
        swipe_refresh.setEnabled(false)
        swipe_refresh.setOnRefreshListener { refresh() }

        tb_bar.rightBtn.textColor = Color.parseColor("#1867f0")
        tb_bar.rightBtn.setOnClickListener {
            toggleEditMode()

        }

        rv_list.setLayoutManager(LinearLayoutManager(this))
        val mutableListOf = mutableListOf<Work>()
        mAdapter = CloudWorkAdapter(mutableListOf)
        // view inside an item that toggles its selection
        mAdapter.addChildClickViewIds(R.id.iv_icon)
        mAdapter.addChildClickViewIds(R.id.ll_download)
        mAdapter.setEmptyView(layoutInflater.inflate(R.layout.no_empty_work, rv_list.parent as ViewGroup, false))
        mAdapter.loadMoreModule.setOnLoadMoreListener(this)
        // The library will not trigger load-more while the first page does not fill the screen.
        mAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false

        mAdapter.setOnItemChildClickListener { adapter, view, position ->  //position 对应 数据的位置。
            val item: Work = adapter.data[position] as Work
            when (view.id) {
                R.id.iv_icon -> {
                    item.isChoose = !item.isChoose
                    adapter.notifyItemChanged(position)
                }
                R.id.ll_download -> {
                    // On mobile data a dialog asks first, and DownloadConfirmListener repeats the
                    // status check on confirm. Otherwise the download starts only when
                    // download_status is 0, so taps on items that are downloading (1) or waiting
                    // (2) do nothing.
                    if (NetworkUtil.isMobileNetwork()) {
                        CommonDialog.showSingleButton(
                            this@CloudWorkActivity,
                            "当前处于非WIFI环境，继续使用移动网络同步文件，可能会产生一定的流量费用",
                            DownloadConfirmListener(item, this@CloudWorkActivity)
                        )
                    } else {
                        if (item.download_status == 0) {
                            StatUtil.onEvent(51802008, mapOf("file_size" to item.size))
                            mDownloadPresenter.downloadWork(item)
                        }
                    }
                }
            }
        }
        rv_list.setAdapter(mAdapter)

        tv_delete.setOnClickListener {
            // Collects work_ids of chosen items. If none are chosen, a toast is shown and no
            // delete request is sent.
            val entity = PostDeleteWorkEntity()
            mAdapter.data.forEach {
                if (it.isChoose) {
                    entity.work_list.add(it.work_id)
                }
            }
            if (entity.work_list.size == 0) {
                ToastUtils2.showShortToast(this, "未选择要删除的项目")
                return@setOnClickListener
            }
            val disposable = mPresenter.deleteWork3(entity)
            mCompositeDisposable.add(disposable)
        }
    }


    override fun refreshUI() {
        refresh()
    }

    override fun beforeInitData() {
        // Resets paging before a fresh first-page load: load-more is re-enabled, the end flag is
        // cleared, and the offset goes back to 0.
        mAdapter!!.loadMoreModule.isEnableLoadMore = true
        mIsLoadComplete = false
        mCurPosition = 0
    }

    override fun showTip(msg: String) {
        ToastUtils2.showShortToast(msg)
    }

    override fun showErrorView() {
        cl_loading_page.setVisibility(View.GONE)
    }

    override fun dismissSwipe() {
        swipe_refresh.setRefreshing(false)
    }

    override fun showSwipe() {
    }

    fun toggleEditMode() {
        // While a download runs, the request is refused and neither mode nor items change.
        if (mDownloadPresenter.isDownLoading) {
            ToastUtils2.showShortToast(this, "当前有任务正在下载，无法编辑")
            return
        }
        // map returns the same Work objects with isEditing flipped in place, and replaceData
        // resubmits them so every row redraws.
        mAdapter.replaceData(mAdapter.data.map {
            it.isEditing = !it.isEditing
            it
        })
        mIsEditing = !mIsEditing
        if (mIsEditing) {
            tv_delete.setVisibility(View.VISIBLE)
            tb_bar.rightBtn.text = "取消"
        } else {
            //退出编辑模式。 将所有数据设置为未选择
            mAdapter.replaceData(mAdapter.data.map {
                it.isChoose = false
                it
            })
            tv_delete.setVisibility(View.GONE)
            tb_bar.rightBtn.text = "编辑"
        }
    }

    override fun showSuccessView(data: CloudDiskEntity) {
        cl_loading_page.setVisibility(View.GONE)
        // Replaces the whole list with the fresh first page. Works still queued in the download
        // presenter are set to status 2 so their waiting state survives the reload.
        mAdapter!!.replaceData(data.work_list.map {
            it.isEditing = mIsEditing
            if (mDownloadPresenter.isWaiting(it.work_id)) {
                it.download_status = 2
            }
            it.isDraft = false
            it
        })
    }

    override fun afterLoadMore(data: CloudDiskEntity) {
        // For example, a page of 13 works is under 20, so the next onLoadMore calls loadMoreEnd
        // instead of requesting.
        mIsLoadComplete = data.work_list.size < PAGE_SIZE // 没有更多数据了
        val newList = data.work_list.map {
            it.isEditing = mIsEditing
            if (mDownloadPresenter.isWaiting(it.work_id)) {
                it.download_status = 2
            }
            it.isDraft = false
            it
        }
        mAdapter!!.addData(newList)
        mCurPosition += newList.size
        mAdapter!!.loadMoreModule.loadMoreComplete()
    }

    override fun afterLoadMoreError(e: Throwable) {
        mAdapter!!.loadMoreModule.loadMoreFail()
    }

    override fun onLoadMore() {
        swipe_refresh.setEnabled(false)
        // A list under PAGE_SIZE means the first page was already short, so paging ends without a
        // request.
        if (mAdapter!!.data.size < PAGE_SIZE) {
            mAdapter!!.loadMoreModule.loadMoreEnd(false)
            return
        }

        if (mIsLoadComplete) {
            mAdapter!!.loadMoreModule.loadMoreEnd()
        } else {
            // Offset example: after a first page of 20, mCurPosition is 0 and the request starts
            // at 20. Once that page of 20 is appended, mCurPosition is 20 and the next request
            // starts at 40.
            val disposable = mPresenter.loadData("published", mCurPosition + PAGE_SIZE, PAGE_SIZE)
            mCompositeDisposable.add(disposable)
        }
    }

    fun refresh() {
        val disposable = mPresenter.loadData("published", 0, PAGE_SIZE)
        mCompositeDisposable.add(disposable)
    }

    fun initUploadListener() {
        // Each callback finds the Work whose work_id equals slideCode and updates its progress and
        // status. An unmatched code changes nothing, but the whole list is still redrawn.
        mUpLoadAndDownListener = object : DownloadProgressListener {
            override fun onStart(slideCode: String) {
                mAdapter?.data?.find {
                    it.work_id == slideCode
                }?.let {
                    it.progress = 0
                    it.download_status = 1
                }
                mAdapter?.notifyDataSetChanged()
            }

            override fun onProgress(slideCode: String, progress: Int) {
                mAdapter?.data?.find {
                    it.work_id == slideCode
                }?.let {
                    it.progress = progress
                    it.download_status = 1
                }
                mAdapter?.notifyDataSetChanged()
            }

            override fun onComplete(slideCode: String) {
                ToastUtils2.showShortToast(this@CloudWorkActivity, "下载完成")
                mAdapter?.data?.find {
                    it.work_id == slideCode
                }?.let {
                    it.progress = 0
                    it.download_status = 0
                }
                mAdapter?.notifyDataSetChanged()
            }

            override fun onFailure(slideCode: String, errorMessage: String?) {
                ToastUtils2.showShortToast(
                    this@CloudWorkActivity,
                    if (errorMessage == null) "下载失败" else errorMessage
                )
                mAdapter?.data?.find {
                    it.work_id == slideCode
                }?.let {
                    it.progress = 0
                    it.download_status = 0
                }
                mAdapter?.notifyDataSetChanged()
            }

            override fun onWaiting(slideCode: String) {
                mAdapter?.data?.find {
                    it.work_id == slideCode
                }?.let {
                    it.download_status = 2
                }
                mAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Confirming this dialog closes the activity; cancelling does nothing.
     */
    fun show4GTipDialog() {
        CommonDialog.showSingleButton(
            this@CloudWorkActivity,
            "当前处于非WIFI环境，继续使用移动网络同步文件，可能会产生一定的流量费用",
            object : CommonDialog.ActionListener {
                override fun onCancel() {

                }
                override fun onConfirm() {
                    finish()
                }
            }
        )
    }
}
