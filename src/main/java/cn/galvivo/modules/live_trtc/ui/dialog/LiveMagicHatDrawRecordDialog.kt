/*
 * Shows the magic hat draw history as a paged list in a bottom sheet. onCreate sets up the window,
 * the list and the adapter, then creates the presenter and asks for the first page. Results come
 * back through showDrawRecords, and the adapter's load-more module calls onLoadMore for each
 * further page. loadedCount is the offset shared by both requests and advances after each
 * non-empty page. Closing this dialog opens a new LiveMagicHatDialog for the same hatType.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import cn.galvivo.R
import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.modules.live_trtc.bean.LiveHatDrawRecordBean
import cn.galvivo.modules.live_trtc.ui.adapter.LiveMagicHatDrawRecordAdapter
import cn.galvivo.ui.dialog.BaseDialog
import cn.galvivo.ui.view.LoadMoreFooterAlt2View
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ValidationUtils

import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import app.live.ui.HatDrawRecordPresenter
import app.live.ui.HatDrawRecordView

/**
 * 魔术帽抽奖记录弹窗
 */
class LiveMagicHatDrawRecordDialog(
    context: Context,
    private var hatType: Int
) : BaseDialog(context, R.style.InteractiveDialog), HatDrawRecordView,
    OnLoadMoreListener {

    private val tag: String = "LiveMagicHatDrawRecordDialog"

    private var backButton: ImageView? = null
    private var recyclerView: RecyclerView? = null

    private var recordAdapter: LiveMagicHatDrawRecordAdapter? = null
    private var recordPresenter: HatDrawRecordPresenter? = null

    override fun getTitle(): String {
        return "魔术帽抽奖记录"
    }

    /**
     * Offset for the next request: 0, then 10, 20 and so on. A value of 0 also marks the first
     * page, which replaces the list instead of appending to it.
     */
    private var loadedCount = 0
    private val pageSize = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_live_magic_hat_draw_record)
        backButton = findViewById(R.id.back_button)
        recyclerView = findViewById(R.id.recycler_view)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setWindowAnimations(R.style.BottomDialogAnimation)
        // 设定dialog背景为透明
        window?.setBackgroundDrawableResource(R.drawable.shape_transparent)

        // The views and adapter must exist before the first request, since its answer goes into
        // recordAdapter.
        setupViews()
        loadFirstPage()
    }

    private fun loadFirstPage() {
        this.recordPresenter = HatDrawRecordPresenter(this)
        this.recordPresenter?.loadDrawRecords(this.loadedCount)
    }

    private fun setupViews() {
        backButton?.setOnClickListener {
            this.dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        val linearLayoutManager = MyLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView?.layoutManager = linearLayoutManager

        recordAdapter = LiveMagicHatDrawRecordAdapter(ArrayList())
        recyclerView?.adapter = recordAdapter
        // Shown by the adapter when there are no records. It is inflated against the list's parent
        // for layout params but is not attached to it.
        val emptyView = LayoutInflater.from(context)
            .inflate(R.layout.layout_live_magic_hat_draw_record_empty, recyclerView?.parent as ViewGroup, false)
        recordAdapter?.setEmptyView(emptyView)

        recordAdapter?.loadMoreModule?.setOnLoadMoreListener(this)
        recordAdapter?.loadMoreModule?.loadMoreView = LoadMoreFooterAlt2View()
    }

    /**
     * A failure marks load-more as failed, and an empty or null result ends paging. Otherwise the
     * first page replaces the list and later pages are appended. The offset grows by pageSize
     * whatever the page holds: a first page of 4 records still moves it from 0 to 10.
     */
    override fun showDrawRecords(
        success: Boolean,
        bean: LiveHatDrawRecordBean?
    ) {
        LogUtil.log(this.tag, "responseDrawRecord, data = $bean")

        if (!success) {
            recordAdapter?.loadMoreModule?.loadMoreFail()
            return
        }

        if (ValidationUtils.isCollectionEmpty(bean?.result)){
            recordAdapter?.loadMoreModule?.loadMoreEnd()
            return
        }
        if (loadedCount == 0) {
            this.recordAdapter?.setNewInstance(bean?.result?.toMutableList())
        } else {
            bean?.result?.let {
                this.recordAdapter?.addData(it)
                this.recordAdapter?.loadMoreModule?.loadMoreComplete()
            }
        }

        loadedCount += pageSize
    }

    /**
     * Every dismiss, including the one from the back button, opens a fresh LiveMagicHatDialog with
     * the same hatType.
     */
    override fun dismiss() {
        super.dismiss()
        LiveMagicHatDialog(context, this.hatType).show()
    }

    /**
     * Requests the page at the current offset. The presenter exists from onCreate onward.
     */
    override fun onLoadMore() {
        this.recordPresenter?.loadDrawRecords(this.loadedCount)
    }

}
