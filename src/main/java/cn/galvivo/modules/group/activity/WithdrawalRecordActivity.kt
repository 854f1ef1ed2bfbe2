/*
 * Shows a paged list of withdrawal records for one group, whose id arrives as an intent extra set
 * by start. initData requests the first page, and the presenter answers through showSuccessView or
 * showFailView. The first page is rebuilt into a header row, a category row, and either the logs
 * or one "no record" row; later pages are appended after them. A scroll listener asks for the next
 * page when the list comes to rest on its last row after a downward scroll, and isLoadingMore
 * tells the callbacks which kind of page arrived.
 */
package cn.galvivo.modules.group.activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.R
import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.modules.group.adapter.WithdrawRecordAdapter
import cn.galvivo.modules.group.model.bean.WithdrawRecordBean
import cn.galvivo.mvp.base.BaseVpActivity
import cn.galvivo.ui.view.BlankView
import cn.galvivo.ui.view.TopBar
import contract.WithdrawRecordContract
import contract.WithdrawRecordView
import app.group.presenter.WithdrawRecordPresenter

class WithdrawalRecordActivity : BaseVpActivity<WithdrawRecordContract>(), WithdrawRecordView {

    override val layoutRes: Int
        get() = R.layout.activity_withdrawal_record

    lateinit var top_bar: TopBar
    lateinit var rcv_content: RecyclerView
    lateinit var blank_view: BlankView
    private var groupId: String? = null

    /**
     * Reflects only the latest scroll event: a downward scroll sets it true, and an upward or zero
     * scroll sets it false, so paging follows a downward scroll.
     */
    private var canLoadMore = false // 标记是否可以继续加载
    /**
     * Set when the scroll listener sends a page request and cleared by either callback. While it
     * is true, no further request is sent and renderRecords appends instead of rebuilding.
     */
    private var isLoadingMore = false

    /**
     * Rows given to the adapter: the synthetic rows and logs of the first page, with later pages
     * appended to the same list.
     */
    private var logs = mutableListOf<WithdrawRecordBean.LogBean>()

    private val contentAdapter by lazy {
        WithdrawRecordAdapter()
    }

    companion object {
        const val GROUP_ID = "group_id"
        fun start(context: Context, groupId: String?) {
            Intent(context, WithdrawalRecordActivity::class.java).apply {
                putExtra(GROUP_ID, groupId)
            }.let {
                context.startActivity(it)
            }
        }
    }

    override fun initAfterStatusBar() {
        top_bar = findViewById(R.id.top_bar)
        rcv_content = findViewById(R.id.rcv_content)
        blank_view = findViewById(R.id.blank_view)
        top_bar.titleView.text = resources.getString(R.string.tips_withdraw_record)
        val layoutManager = MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rcv_content.layoutManager = layoutManager
        rcv_content.adapter = contentAdapter
        rcv_content.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // A page may only be requested for a non-empty list that has stopped scrolling
                // with no request in flight.
                if (!contentAdapter.data.isNullOrEmpty() && !isLoadingMore && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                    // Example: with 22 rows, the row at position 21 must be completely visible.
                    if (lastVisibleItemPosition == contentAdapter.data!!.size - 1 && canLoadMore) {
                        isLoadingMore = true // 开始加载更多
                        // The offset is the adapter's data size minus the header and category
                        // rows, so with 2 synthetic rows and 20 logs the next request asks from
                        // offset 20.
                        getPresenter()?.loadWithdrawRecords(groupId ?: "", (contentAdapter.data?.size ?: 2) - 2, 20)
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                canLoadMore = dy > 0 // 当向下滚动时标记可以继续加载
            }
        })
    }

    override fun getPresenter(): WithdrawRecordContract? = WithdrawRecordPresenter(this)

    override fun initData() {
        groupId = intent.getStringExtra(GROUP_ID)
        // The first page starts at offset 0 with 20 records, and a missing group id is sent as an
        // empty string.
        getPresenter()?.loadWithdrawRecords(groupId ?: "", 0, 20)
    }

    override fun showFailView() {
        // A failed first load replaces the list with the blank view, while a failed page load
        // keeps the rows already shown.
        if (!isLoadingMore) {
            rcv_content.visibility = View.GONE
            blank_view.visibility = View.VISIBLE
        }
        isLoadingMore = false
    }

    override fun showSuccessView(data: WithdrawRecordBean) {
        renderRecords(data)
        // Cleared only after rendering, because renderRecords reads the flag to choose between
        // appending and rebuilding.
        isLoadingMore = false
    }

    private fun renderRecords(data: WithdrawRecordBean) {
        if (isLoadingMore) {
            data.logs?.let { logs.addAll(it) }
            // The insert start is computed after the new logs were added, so the added count is
            // subtracted from the already grown item count.
            contentAdapter.notifyItemRangeInserted(contentAdapter.itemCount - (data.logs?.size ?: 0), data.logs?.size ?: 0)
        } else {
            // Each row is tagged by type: 1 is the header showing total_coins (or "0") through
            // user_name, 2 is the category title, and 3 is the empty placeholder.
            val list = mutableListOf<WithdrawRecordBean.LogBean>()
            val headerBean = WithdrawRecordBean.LogBean().apply {
                this.user_name = data.total_coins ?: "0"
                this.type = 1
            }
            list.add(headerBean)

            val categoryBean = WithdrawRecordBean.LogBean().apply {
                this.user_name = resources.getString(R.string.tips_cost_member)
                this.type = 2
            }
            list.add(categoryBean)

            // A null or empty logs list yields exactly three rows, so the list never looks blank
            // after a successful first load.
            if (data.logs.isNullOrEmpty()) {
                val emptyBean = WithdrawRecordBean.LogBean().apply {
                    this.user_name = resources.getString(R.string.no_record)
                    this.type = 3
                }
                list.add(emptyBean)
            } else {
                list.addAll(data.logs!!)
            }
            logs.addAll(list)
            contentAdapter.data = logs
        }
    }
}
