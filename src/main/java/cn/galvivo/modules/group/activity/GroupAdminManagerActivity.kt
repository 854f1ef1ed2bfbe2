/*
 * Lets the user choose group members to promote to admin from a paged, pull-to-refresh list.
 * initData reads the group id and requests the first page of 20 members, and the results arrive in
 * showGroupMemberView, which either appends a page or resets the list. The adapter reports each
 * selection change through MemberSelectListener, which copies the list into memberList and
 * restyles the confirm button. Tapping confirm sends the selected ids through setAdmin, and
 * showAdminSetView closes the screen only on state 200. The flags isLoading and isLoadingMore keep
 * refresh and load-more requests from overlapping.
 */
package cn.galvivo.modules.group.activity

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.group.adapter.GroupAdminManagerAdapter
import cn.galvivo.modules.group.model.bean.GroupAdminSetBean
import cn.galvivo.modules.im.model.bean.GroupMemeberList
import cn.galvivo.modules.im.model.bean.GroupMemeberList.Member
import cn.galvivo.mvp.base.BaseVpActivity
import cn.galvivo.ui.view.BlankView
import cn.galvivo.ui.view.CustomProgressDialog
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.DensityUtils

import contract.GroupAdminSetContract
import contract.GroupAdminView

import app.group.presenter.GroupAdminPresenter

import app.group.MemberSelectListener

class GroupAdminManagerActivity : BaseVpActivity<GroupAdminSetContract>(), GroupAdminView {

    lateinit var tv_confirm : TextView
    lateinit var rcv_member_list : RecyclerView
    lateinit var srf_container : SwipeRefreshLayout
    lateinit var cl_confirm : ConstraintLayout
    lateinit var blank_view : BlankView
    private var groupId: String? = null
    private var progressDialog: CustomProgressDialog? = null
    private var adapter: GroupAdminManagerAdapter? = null
    /**
     * Copy of the adapter's members as last reported by the selection listener; confirm reads
     * ifSelect from these entries, so it stays empty until the first selection change.
     */
    private var memberList = mutableListOf<Member>()
    /**
     * List handed to the adapter; load-more appends to it in place and notifies only the inserted
     * range.
     */
    var dataList: MutableList<Member> = ArrayList()
    /**
     * True while a pull-to-refresh request is pending; cleared in showGroupMemberView or
     * showGroupMemberFailView.
     */
    private var isLoading = false
    private var isLoadingMore = false // 跟踪是否正在加载更多数据
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Set by the latest onScrolled delta; load-more fires only if the last scroll moved the
     * content upward.
     */
    private var isScrollingDown = false

    override val layoutRes: Int
        get() = 2131558573

    override fun initData() {
        // A missing extra becomes an empty string, so groupId is non-null from here on. The first
        // request uses offset 0 and page size 20 and is not marked as load-more.
        groupId = intent.getStringExtra("groupId") ?: ""
        mPresenter?.loadMembers(groupId!!,"only_member",0,20,false)
    }

    override fun initAfterStatusBar() {
        tv_confirm = findViewById(R.id.tv_confirm)
        rcv_member_list = findViewById(R.id.rcv_member_list)
        srf_container = findViewById(R.id.srf_container)
        cl_confirm = findViewById(R.id.cl_confirm)
        blank_view = findViewById(R.id.blank_view)
        tv_confirm.setOnClickListener {
            // The tap does nothing until a selection has been reported and the group id is
            // non-empty.
            if (memberList.isNotEmpty() && ValidationUtils.isStringNotEmpty(groupId)) {
                val idList = ArrayList<Int>()
                for (i in memberList.indices) {
                    if (memberList[i].ifSelect) {
                        idList.add(memberList[i].id.toInt())
                    }
                }
                // No request is sent when nothing is selected. The progress dialog is kept in a
                // field so showAdminSetView can dismiss it.
                if (idList.isNotEmpty()) {
                    val bean = GroupAdminSetBean(idList)
                    progressDialog = AppUtil.showProgressDialog(this, MyApplication.getToString(2131888399))
                    mPresenter?.setAdmin(groupId!!,bean)
                }
            }
        }
        //设置监听器对象
        val selectListener = object : MemberSelectListener {
            override fun onMembersRange(member: List<Member>, selectPosition: Int, maxCount: Int) {
                // selectPosition is the count selected. Zero gives the inactive style, and any
                // other count gives the active one; e.g. 2 picks out of 5 slots reads as
                // label(2/5).
                if (selectPosition == 0){
                    tv_confirm.setTextColor(ContextCompat.getColor(this@GroupAdminManagerActivity, 2131099800))
                    tv_confirm.setBackgroundResource(2131234599)
                }else{
                    tv_confirm.setTextColor(ContextCompat.getColor(this@GroupAdminManagerActivity, 2131099889))
                    tv_confirm.setBackgroundResource(2131234600)
                }
                tv_confirm.text = "${resources.getString(2131886188)}($selectPosition/$maxCount)"
                // The list is replaced, not appended to, so memberList mirrors the adapter's
                // latest report.
                memberList.clear()
                memberList.addAll(member)

            }

        }
        //设置报错提示监听器
        val errorListener = ErrorMessageCallback()
        adapter = GroupAdminManagerAdapter(selectListener, errorListener)
        layoutManager = LinearLayoutManager(this)
        rcv_member_list.layoutManager = layoutManager
        //绘制列表分割线
        rcv_member_list.addItemDecoration(object : RecyclerView.ItemDecoration() {
                //获取分割线尺寸
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Each row gets a 2dp gap above it, and onDraw paints into that gap.
                    outRect.top = DensityUtils.dp2px(2F)
                }

                override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                    val paint = Paint()
                    paint.color = ContextCompat.getColor(this@GroupAdminManagerActivity, 2131099850)
                    val layoutManager = parent.layoutManager as LinearLayoutManager
                    // Loops over every adapter position, not just the attached children, so the
                    // work grows with the length of the list.
                    val childCount = parent.adapter?.itemCount ?: 0
                    for (i in 0 until childCount) {
                        val child = layoutManager.findViewByPosition(i) ?: continue
                        // Draws a thin line at each child's top edge. Positions that have no
                        // laid-out view are skipped.
                        c?.drawRect(0F, (child.top + 1).toFloat(), child.right.toFloat(), child.top.toFloat(), paint)
                        // The last row also gets a 1px line under its bottom edge.
                        if (i == childCount - 1) {
                            c?.drawRect(0F, child.bottom.toFloat(), child.right.toFloat(), (child.bottom + 1).toFloat(), paint)
                        }
                    }
                }
            })
        rcv_member_list.adapter = adapter
        // A refresh reloads from offset 0 and is ignored while any load is pending.
        srf_container.setOnRefreshListener {
            if (groupId != null) {
                if (!isLoading && !isLoadingMore) {
                    isLoading = true
                    mPresenter?.loadMembers(groupId!!,"only_member", 0, 20,false)
                }
            }
        }
        setupLoadMore()
    }
    // 设置上滑加载更多
    fun setupLoadMore() {
        // Requests the next page once scrolling settles at the end of the list.
        rcv_member_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Returns early on an empty list or while a load is pending, so only one page
                // request runs at a time.
                if (adapter?.data.isNullOrEmpty() || isLoading || isLoadingMore) {
                    return
                }

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Triggers only when the last item is fully visible and the last scroll went
                    // downward; e.g. with 20 items loaded, position 19 requests offset 20.
                    val lastPosition = layoutManager?.findLastCompletelyVisibleItemPosition() ?: 0
                    if (lastPosition == adapter!!.data!!.size - 1 && isScrollingDown && groupId != null) {
                        isLoadingMore = true
                        mPresenter?.loadMembers(groupId!!,"only_member", adapter?.data?.size ?: 0, 20,true)
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                isScrollingDown = dy > 0
            }
        })
    }
    override fun getPresenter(): GroupAdminSetContract = GroupAdminPresenter(this)

    /**
     * Chooses between two paths with isLoadingMore: appending a page or resetting the whole
     * screen.
     */
    override fun showGroupMemberView(body: GroupMemeberList) {
        if (isLoadingMore) {
            dataList.addAll(body.members)
            isLoadingMore = false
            adapter?.let { adapter ->
                val insertPosition = adapter.itemCount - body.members.size
                adapter.notifyItemRangeInserted(insertPosition, body.members.size)
            }
        } else {
            // A first load or a refresh resets the screen. The free admin slots are admin_limit
            // minus admin_count; e.g. a limit of 5 with 2 admins allows 3 picks and reads (0/3).
            cl_confirm.visibility = View.VISIBLE
            rcv_member_list.visibility = View.VISIBLE
            blank_view.visibility = View.GONE
            adapter?.maxCount = body.admin_limit - body.admin_count
            tv_confirm.setBackgroundResource(2131234599)
            tv_confirm.text = "${resources.getString(2131886188)}(0/${body.admin_limit - body.admin_count})"
            // An empty page leaves the previous list and adapter data in place.
            if (ValidationUtils.isCollectionNotEmpty(body.members)) {
                dataList.clear()
                dataList.addAll(body.members)
                adapter?.data = dataList
            }
            srf_container.isRefreshing = false
            isLoading = false
        }
    }


    override fun showGroupMemberFailView() {
        // Captured before the flags are cleared, so a failed load-more only stops loading and
        // keeps the list visible. A failed first load or refresh swaps in the blank view.
        val wasLoadingMore = isLoadingMore
        isLoading = false
        isLoadingMore = false
        srf_container.isRefreshing = false
        if (wasLoadingMore) return
        cl_confirm.visibility = View.GONE
        blank_view.visibility = View.VISIBLE
        rcv_member_list.visibility = View.GONE
    }

    override fun showAdminSetView(msg: String, state: Int) {
        // The dialog is dismissed and the message shown whatever the outcome. Any state other than
        // 200 leaves the user on this screen.
        AppUtil.safeDismiss(progressDialog)
        ToastUtils2.showShortToast(msg)
        if (state == 200) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
