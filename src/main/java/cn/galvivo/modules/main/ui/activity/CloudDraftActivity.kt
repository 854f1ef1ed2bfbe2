/*
 * Shows a paged list of the user's unpublished cloud works, lets the user download single works,
 * and lets the user select and delete several works in an edit mode. CloudDiskPresenter does the
 * loading and deleting and reports back through the CloudDraftView callbacks here: showSuccessView
 * replaces the list, afterLoadMore appends to it, and beforeInitData resets the paging counters.
 * Downloads go through the shared DownloadLocalAndDraftPresenter, and the listener built in
 * createDownloadListener finds a row by work_id and updates its progress and download_status. The
 * code sets download_status to 1 while a download runs, to 2 while it is queued, and to 0 when it
 * ends.
 */
package cn.galvivo.modules.main.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import ads.CloudDraftView
import analytics2.StatUtil
import app.create.presenter.CloudDiskPresenter
import cn.galvivo.application.BaseActivity
import cn.galvivo.modules.main.model.bean.CloudDiskEntity
import cn.galvivo.modules.main.model.bean.PostDeleteWorkEntity
import cn.galvivo.modules.main.model.bean.Work
import cn.galvivo.modules.main.presenter.DownloadLocalAndDraftPresenter
import cn.galvivo.modules.main.ui.adapter.CloudDraftAdapter
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.ui.view.TopBar
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.NetworkUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import cn.galvivo.R

import download.DownloadProgressListener
import loading.LoadingManager



import org.jetbrains.anko.textColor

/**
 * 草稿页面
 */
class CloudDraftActivity : BaseActivity()
    , CloudDraftView
    , OnLoadMoreListener {

    // Number of rows asked for per request; a response shorter than this counts as the last page.
    val PAGE_SIZE = 20
    // Number of rows added by load-more since the last reset; the first page is not counted, and
    // onLoadMore adds PAGE_SIZE to this value to get the next offset.
    var mCurPosition = 0
    var mIsLoadComplete: Boolean = false
    // Copied onto every row that is loaded, so rows fetched during edit mode also show in edit
    // state.
    var mIsEditing: Boolean = false
    lateinit var mPresenter: CloudDiskPresenter
    lateinit var mDownloadPresenter: DownloadLocalAndDraftPresenter
    lateinit var mAdapter: BaseQuickAdapter<Work, BaseViewHolder>
    // Nullable so onDestroy can drop the reference after detaching it from the shared presenter.
    var mUpLoadAndDownListener: DownloadProgressListener? = null
    lateinit var swipe_refresh: SwipeRefreshLayout
    lateinit var rv_list: RecyclerView
    lateinit var tv_delete: TextView
    lateinit var cl_loading_page: ConstraintLayout
    lateinit var tb_bar: TopBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloud_disk)

        swipe_refresh = findViewById(R.id.swipe_refresh)
        rv_list = findViewById(R.id.rv_list)
        tv_delete = findViewById(R.id.tv_delete)
        cl_loading_page = findViewById(R.id.cl_loading_page)
        tb_bar = findViewById(R.id.tb_bar)

        mPresenter = CloudDiskPresenter(this)
        mDownloadPresenter = DownloadLocalAndDraftPresenter.sInstance
        createDownloadListener()
        // The presenter is a shared singleton, so it receives this screen's listener; onDestroy
        // detaches it again.
        mDownloadPresenter.setListener(mUpLoadAndDownListener)
        // initView must run before initData, because the presenter callbacks use the lateinit
        // mAdapter.
        initView()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        mDownloadPresenter.setListener(null)
        mUpLoadAndDownListener = null
    }

    override fun refreshUI() {
        refresh()
    }

    // Resets the paging state so the next load-more counts offsets again from the first page.
    override fun beforeInitData() {
        mAdapter.loadMoreModule.isEnableLoadMore = true
        mIsLoadComplete = false
        mCurPosition = 0
    }

    override fun afterLoadMore(data: CloudDiskEntity) {
        // A page of 12 rows is below 20, so the list is marked complete and onLoadMore makes no
        // more requests.
        mIsLoadComplete = data.work_list.size < PAGE_SIZE
        mAdapter.addData(ArrayList<Work>().apply {
            data.work_list.forEach {
                it.isEditing = mIsEditing
                // The server data does not know about queued downloads, so rows the download
                // presenter is holding are shown as waiting (2).
                if (mDownloadPresenter.isWaiting(it.work_id)) it.download_status = 2
                it.isDraft = true
                add(it)
            }
        })
        mCurPosition += data.work_list.size
        mAdapter.loadMoreModule.loadMoreComplete()
    }

    override fun afterLoadMoreError(e: Throwable) {
        mAdapter.loadMoreModule.loadMoreFail()
    }

    fun initData() {
        val subscribe = mPresenter.loadData("un_published", 0, PAGE_SIZE)
        mCompositeDisposable.add(subscribe)
    }

    // 切换编辑状态，退出编辑时清除选中
    fun switchEditMode() {
        // Edit mode is blocked while any download runs, so the rows' download state cannot change
        // while rows are being selected or deleted.
        if (mDownloadPresenter.isDownLoading()) {
            ToastUtils2.showShortToast(this, "当前有任务正在下载，无法编辑")
        } else {
            val datas = ArrayList<Work>()
            for (work in mAdapter.data) {
                // Each row's flag is flipped rather than set from mIsEditing, which keeps rows and
                // the screen flag in step only while every row starts with the same value.
                work.isEditing = !work.isEditing
                datas.add(work)
            }
            mAdapter.replaceData(datas)
            mIsEditing = !mIsEditing

            if (mIsEditing) {
                tv_delete.visibility = View.VISIBLE
                tb_bar.rightBtn.text = "取消"

            } else {
                // Leaving edit mode clears all selections, so a later delete cannot include rows
                // picked in an earlier session.
                val datas = ArrayList<Work>()
                for (work in mAdapter.data) {
                    work.isChoose = false
                    datas.add(work)
                }
                mAdapter.replaceData(datas)
                tv_delete.visibility = View.GONE
                tb_bar.rightBtn.text = "编辑"
            }
        }
    }

    fun initView() {
        // The pull gesture stays disabled; refreshes come only from refreshUI or direct calls to
        // refresh.
        swipe_refresh.isEnabled = false
        swipe_refresh.setOnRefreshListener { refresh() }
        tb_bar.rightBtn.textColor = Color.parseColor("#1867f0")
        tb_bar.rightBtn.setOnClickListener {
            switchEditMode()
        }
        rv_list.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mAdapter = CloudDraftAdapter(ArrayList())

        mAdapter.addChildClickViewIds(R.id.iv_icon)
        mAdapter.addChildClickViewIds(R.id.ll_download)
        mAdapter.setEmptyView(layoutInflater.inflate(R.layout.empty_view, rv_list.parent as ViewGroup, false))
        mAdapter.loadMoreModule.setOnLoadMoreListener(this)
        // Load-more does not fire when the first page does not fill the screen.
        mAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val work = adapter.getItem(position) as Work
            when (view.id) {
                R.id.iv_icon -> {//选中
                    work.isChoose = !work.isChoose
                    adapter.notifyItemChanged(position)
                }
                R.id.ll_download -> {
                    // On a mobile network the download starts only after the user confirms the
                    // dialog; cancelling does nothing.
                    if (NetworkUtil.isMobileNetwork()) {
                        CommonDialog.showSingleButton(
                            mContext,
                            "当前处于非WIFI环境，继续使用移动网络同步文件，可能会产生一定的流量费用",
                            object : CommonDialog.ActionListener {
                                override fun onConfirm() {
                                    // Only rows in state 0 start a download, so tapping a running
                                    // (1) or queued (2) row does not submit it again.
                                    if (work.download_status == 0) {
                                        StatUtil.onEvent(51802009, mapOf("file_size" to work.size))
                                        mDownloadPresenter.downloadWork(work)
                                    }
                                }

                                override fun onCancel() {
                                }
                            })
                    } else {
                        if (work.download_status == 0) {
                            StatUtil.onEvent(51802009, mapOf("file_size" to work.size))
                            mDownloadPresenter.downloadWork(work)
                        }
                    }
                }
            }
        }

        rv_list.adapter = mAdapter

        tv_delete.setOnClickListener {
            val data = PostDeleteWorkEntity()
            // Collects the ids of the chosen rows; rows the adapter does not hold are never sent.
            mAdapter.data.forEach {
                if (it.isChoose) {
                    data.work_list.add(it.work_id)
                }
            }
            // An empty selection shows a toast and sends no delete request.
            if (data.work_list.isEmpty()) {
                ToastUtils2.showShortToast(this, "未选择要删除的项目")
            } else {
                val subscribe = mPresenter.deleteWork2(data)
                mCompositeDisposable.add(subscribe)
            }
        }
    }

    override fun showTip(msg: String) {
        ToastUtils2.showShortToast(msg)
    }

    // Confirming this dialog closes the screen; cancelling leaves it open.
    fun show4GTipDialog() {
        CommonDialog.showSingleButton(
            this, "当前处于非WIFI环境，继续使用移动网络同步文件，可能会产生一定的流量费用"
            , object : CommonDialog.ActionListener {
                override fun onConfirm() {
                    //退出界面
                    this@CloudDraftActivity.finish()
                }

                override fun onCancel() {

                }
            })
    }

    // 创建下载进度监听
    fun createDownloadListener() {
        // Every callback looks up the row by work_id; when the id is not in the loaded list, only
        // the redraw happens.
        mUpLoadAndDownListener = object : DownloadProgressListener {
            override fun onProgress(slideCode: String, progress: Int) {
                val find1 = mAdapter.data.find { it.work_id == slideCode }
                if (null != find1) {
                    find1.progress = progress
                    find1.download_status = 1
                }
                mAdapter.notifyDataSetChanged()
            }

            override fun onComplete(slideCode: String) {
                // 下载完成
                ToastUtils2.showShortToast(this@CloudDraftActivity, "下载完成")
                val find1 = mAdapter.data.find { it.work_id == slideCode }
                if (null != find1) {
                    // A finished row goes back to state 0 with progress cleared, so its download
                    // button can be used again.
                    find1.progress = 0
                    find1.download_status = 0
                }
                LoadingManager.getInstance().notifyChanged()
                mAdapter.notifyDataSetChanged()
            }

            override fun onWaiting(slideCode: String) {
                val find1 = mAdapter.data.find { it.work_id == slideCode }
                if (null != find1) find1.download_status = 2
                mAdapter.notifyDataSetChanged()
            }

            override fun onStart(slideCode: String) {
                //开始下载任务
                val find1 = mAdapter.data.find { it.work_id == slideCode }
                if (null != find1) {
                    find1.progress = 0
                    find1.download_status = 1
                }
                mAdapter.notifyDataSetChanged()
            }

            override fun onFailure(slideCode: String, message: String?) {
                // 下载失败
                ToastUtils2.showShortToast(
                    this@CloudDraftActivity,
                    if (null == message) "下载失败" else message
                )
                val find1 = mAdapter.data.find { it.work_id == slideCode }
                if (null != find1) {
                    find1.progress = 0
                    // A failed row goes back to state 0, so the user can start it again.
                    find1.download_status = 0
                }
                mAdapter.notifyDataSetChanged()
            }

        }
    }

    // Replaces the whole list and prepares rows the same way afterLoadMore does, so edit state and
    // queued status survive a refresh.
    override fun showSuccessView(data: CloudDiskEntity) {
        cl_loading_page.visibility = View.GONE
        mAdapter.replaceData(ArrayList<Work>().apply {
            data.work_list.forEach {
                it.isEditing = mIsEditing
                if (mDownloadPresenter.isWaiting(it.work_id)) it.download_status = 2
                it.isDraft = true
                add(it)
            }
        })
    }

    override fun showErrorView() {
        cl_loading_page.visibility = View.GONE
    }

    override fun onLoadMore() {
        swipe_refresh.isEnabled = false
        // Fewer than PAGE_SIZE rows in total means the first page was already short, so loading
        // ends without a request.
        if (mAdapter.data.size < PAGE_SIZE) {
            mAdapter.loadMoreModule.loadMoreEnd(false)
        } else {
            if (mIsLoadComplete) {
                mAdapter.loadMoreModule.loadMoreEnd()
            } else {
                // Offset example: after the first page of 20 rows mCurPosition is 0, so this asks
                // for offset 20; after that page adds 20 rows, the next request asks for offset
                // 40.
                val subscribe = mPresenter.loadData(
                    "un_published",
                    mCurPosition + PAGE_SIZE,
                    PAGE_SIZE
                )
                mCompositeDisposable.add(subscribe)
            }
        }
    }

    override fun dismissSwipe() {
        swipe_refresh.isRefreshing = false
    }

    override fun showSwipe() {
    }

    // Reloads the first page, like initData; the result replaces the list through showSuccessView.
    fun refresh() {
        val subscribe = mPresenter.loadData("un_published", 0, PAGE_SIZE)
        mCompositeDisposable.add(subscribe)
    }
}
