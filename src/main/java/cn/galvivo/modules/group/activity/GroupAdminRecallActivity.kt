/*
 * Lists a group's administrators and lets the user revoke an admin role, reload the list, page
 * through it and open the screen for adding admins. initAfterStatusBar wires up the views, the row
 * separators and the scroll listener, and initData reads the group id and asks the presenter for
 * the first page of 20 admins. Results come back through showGroupAdminSuccessView or
 * showGroupAdminFailView, which clear the isRefreshing and isLoadingMore flags so that a refresh
 * and a page load never run at once. Revoking goes through a confirm dialog and the presenter, and
 * showRecallAdminView then reloads from offset 0.
 */
package cn.galvivo.modules.group.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.galvivo.R
import cn.galvivo.evvivo.ui.dialog.CustomDialog
import cn.galvivo.modules.group.adapter.GroupAdminManagerRecallAdapter
import cn.galvivo.modules.im.model.bean.GroupMemeberList
import cn.galvivo.modules.im.model.bean.GroupMemeberList.Member
import cn.galvivo.mvp.base.BaseVpActivity
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.DensityUtils
import contract.GroupAdminContract
import contract.GroupAdminView2
import app.group.OnRecallClickListener
import app.group.presenter.GroupAdminListPresenter

/**
 * 群成员管理
 */
class GroupAdminRecallActivity : BaseVpActivity<GroupAdminContract>(), GroupAdminView2 {

    lateinit var iv_back: ImageView
    lateinit var rcv_member_list: RecyclerView
    lateinit var tv_confirm: TextView
    lateinit var srf_container_add: SwipeRefreshLayout
    lateinit var cl_admin_tips: ConstraintLayout
    lateinit var iv_tips: ImageView

    /**
     * Set while a next-page request is pending, and it also tells showGroupAdminSuccessView to
     * append rather than replace the list.
     */
    private var isLoadingMore = false
    /**
     * Set while a pull-to-refresh request is pending, and neither refresh nor paging starts while
     * either flag is set.
     */
    private var isRefreshing = false
    private var layoutManager: LinearLayoutManager? = null
    private var adapter: GroupAdminManagerRecallAdapter? = null
    /**
     * Server-supplied message from the last full load; when it is non-empty, the confirm button
     * shows it instead of opening the add screen.
     */
    private var toastMessage: String? = null
    /**
     * Filled in initData from the "groupId" extra, with an empty string as the default, so it is
     * not null once initData has run.
     */
    private var groupId: String? = null

    /**
     * Direction of the latest scroll event, read when scrolling stops so that paging happens only
     * after a downward swipe.
     */
    private var isScrollingDown = false
    /**
     * Holds every loaded member: a full load clears and refills it and hands it to the adapter,
     * and a page load appends to it.
     */
    var dataList: MutableList<Member> = ArrayList()

    override val layoutRes: Int
        get() = R.layout.activity_group_admin_recall

    override fun initAfterStatusBar() {

        iv_back = findViewById(R.id.iv_back)
        rcv_member_list = findViewById(R.id.rcv_member_list)
        tv_confirm = findViewById(R.id.tv_confirm)
        srf_container_add = findViewById(R.id.srf_container_add)
        cl_admin_tips = findViewById(R.id.cl_admin_tips)
        iv_tips = findViewById(R.id.iv_tips)

        iv_back.setOnClickListener { onBackClick(it) }

        // 群管理员回收 适配器
        val listener = OnRecallClickListener { member -> showRecallDialog(member) }
        // The listener opens the confirmation dialog for the tapped member.
        adapter = GroupAdminManagerRecallAdapter(listener, true)
        layoutManager = LinearLayoutManager(this).also {
            rcv_member_list.layoutManager = it
        }
        rcv_member_list.addItemDecoration(
            object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Leaves 2dp above every row, which is the gap where onDraw paints the
                    // separator.
                    outRect.top = DensityUtils.dp2px(2f)
                }

                override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                    val paint = Paint()
                    paint.color = ContextCompat.getColor(mContext, R.color.c99)
                    val layoutManager = parent.layoutManager as LinearLayoutManager
                    // Loops over the adapter's item count rather than the attached children, so
                    // each index is an adapter position.
                    val childCount = parent.adapter?.itemCount ?: 0
                    for (i in 0 until childCount) {
                        // findViewByPosition returns null for rows that are not laid out, so
                        // off-screen rows are skipped.
                        val child: View = layoutManager.findViewByPosition(i) ?: continue
                        // Draws the separator along the top edge of each laid-out row.
                        c?.drawRect(
                            0f,
                            (child.top + 1).toFloat(),
                            child.right.toFloat(),
                            child.top.toFloat(),
                            paint
                        )
                        // Only the last data row gets an extra one-pixel line under its bottom
                        // edge, which closes off the list.
                        if (i == childCount - 1 && c != null) {
                            c.drawRect(
                                0f,
                                child.bottom.toFloat(),
                                child.right.toFloat(),
                                (child.bottom + 1).toFloat(),
                                paint
                            )
                        }
                    }
                }
            }
        )
        rcv_member_list.adapter = adapter

        tv_confirm.setOnClickListener { onConfirmClick(it) }

        srf_container_add.setOnRefreshListener { onRefresh() }

        iv_tips.setOnClickListener { onTipsClick(it) }

        addScrollListener()
    }

    fun onBackClick(view: View) {
        closeWithResult()
    }

    fun onConfirmClick(view: View) {
        // A non-empty server message blocks adding admins; otherwise the add screen opens with
        // request code 200, which onActivityResult matches.
        if (ValidationUtils.isStringNotEmpty(toastMessage)) {
            ToastUtils2.showShortToast(toastMessage)
        } else {
            val intent = Intent(mContext, GroupAdminManagerActivity::class.java)
            intent.putExtra("groupId", groupId)
            startActivityForResult(intent, 200)
        }
    }

    private fun onRefresh() {
        // While another load is pending, the request is skipped and the spinner is stopped at
        // once, because no result callback would clear it.
        if (groupId != null && isRefreshing.not() && isLoadingMore.not()) {
            isRefreshing = true
            // A refresh always reloads from offset 0 with a page size of 20, and the final false
            // marks it as a full load rather than an append.
            getPresenter()?.loadAdmins(groupId!!, "only_admin", 0, 20, false)
        } else {
            srf_container_add.isRefreshing = false
        }
    }

    fun onTipsClick(view: View) {
        startActivity(Intent(mContext, GroupAdminAddTipActivity::class.java))
    }

    fun onDialogCancelClick(dialog: CustomDialog, view: View) {
        dialog.dismiss()
    }

    fun onFireConfirmClick(member: Member, dialog: CustomDialog, view: View) {
        if (groupId != null) {
            // The dialog is dismissed whether or not a request was sent, and the list is refreshed
            // later by showRecallAdminView.
            getPresenter()?.recallAdmin(groupId!!, member, "fire")
        }
        dialog.dismiss()
    }

    override fun initData() {
        // A missing extra becomes an empty string, so the non-null assertion on the next line
        // cannot fail.
        groupId = intent.getStringExtra("groupId") ?: ""
        getPresenter()?.loadAdmins(groupId!!, "only_admin", 0, 20, false)
    }

    /**
     * 设置结果并关闭当前页面
     */
    fun closeWithResult() {
        // Every exit, including the back button, reports RESULT_OK.
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * 添加列表滑动监听
     */
    fun addScrollListener() {
        rcv_member_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val itemList = adapter?.data
                // Paging starts only when something is loaded and no other request is pending.
                if (!itemList.isNullOrEmpty() && isRefreshing.not() && isLoadingMore.not()) {
                    // newState = 0 - RecyclerView停止滚动
                    if (newState == 0) {
                        // For example, with 20 items loaded and position 19 fully visible after a
                        // downward scroll, the next request asks for 20 items starting at offset
                        // 20.
                        var visibleItemCount = layoutManager?.findLastCompletelyVisibleItemPosition() ?: 0
                        if (visibleItemCount == adapter!!.data!!.size - 1) {
                            if (isScrollingDown && groupId != null) {
                                isLoadingMore = true
                                getPresenter()?.loadAdmins(
                                    groupId!!,
                                    "only_admin",
                                    adapter?.data?.size ?: 0,
                                    20,
                                    true
                                )
                            }
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // A positive dy means the content moved up, that is, the user scrolled toward the
                // end of the list.
                isScrollingDown = dy > 0
            }
        })
    }

    /**
     * Builds a new presenter instance on every call instead of returning a stored one.
     */
    override fun getPresenter(): GroupAdminContract = GroupAdminListPresenter(this)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // Reloads the first page when the add screen opened from onConfirmClick returns with
            // RESULT_OK.
            getPresenter()?.loadAdmins(groupId!!, "only_admin", 0, 20, false)
        }
    }

    override fun onBackPressed() {
        closeWithResult()
    }

    /**
     * 显示回收对话框
     */
    fun showRecallDialog(member: Member) {
        val dialog = CustomDialog(
            this@GroupAdminRecallActivity, R.layout.custom_dialog__group_manage2,
            R.style.TransparentSmartDialogTheme2, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER, 0
        )
        val tv_fire_content = dialog.findViewById<TextView>(R.id.tv_content)
        val content1 = resources.getString(R.string.admin_recall_tips1)
        val content2 = resources.getString(R.string.admin_recall_tips2)
        val content = SpannableStringBuilder()
            .append(content1)
            .append(member.name ?: "")
            .append(content2)
        val str = content.toString()
        // Finds the inserted name so that it alone is made bold, using the first place the name's
        // text appears in the combined string.
        val startIndex = str.indexOf(member.name ?: "")
        // With an empty or missing name, the span covers zero characters.
        content.setSpan(StyleSpan(Typeface.BOLD), startIndex, startIndex + (member.name ?: "").length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_fire_content.text = content

        val tv_cancel = dialog.findViewById<TextView>(R.id.tv_cancel)
        tv_cancel.text = getString(R.string.str_private_cancel)
        tv_cancel.setOnClickListener { onDialogCancelClick(dialog, it) }

        val tv_sure = dialog.findViewById<TextView>(R.id.tv_sure)
        tv_sure.text = getString(R.string.str_private_fire)
        // Passes the member captured here, so the confirm button revokes the row that opened the
        // dialog.
        tv_sure.setOnClickListener { onFireConfirmClick(member, dialog, it) }

        dialog.show()
    }

    override fun showGroupAdminFailView() {
        // Resets the refresh and paging flags so pull-to-refresh and paging work again after a failed load.
        // A failed page load keeps the already loaded list on screen.
        val wasLoadingMore = isLoadingMore
        isRefreshing = false
        isLoadingMore = false
        srf_container_add.isRefreshing = false
        if (wasLoadingMore) return
        // A failed full load replaces the list area with the tips panel.
        cl_admin_tips.visibility = View.VISIBLE
        srf_container_add.visibility = View.GONE
    }

    override fun showGroupAdminSuccessView(member: GroupMemeberList) {
        if (isLoadingMore) {
            dataList.addAll(member.members)
            adapter?.let {
                // When the adapter reads dataList, its count already includes the appended
                // members, so subtracting their number gives the first new position; for example,
                // 25 items after adding 5 gives position 20.
                val startPosition = it.itemCount - member.members.size
                it.notifyItemRangeInserted(startPosition, member.members.size)
            }
            isLoadingMore = false
        } else {
            isRefreshing = false
            srf_container_add.isRefreshing = false
            toastMessage = member.toast
            // With no admins, the tips panel replaces the list and the tips icon is hidden;
            // otherwise the list and the icon are shown.
            if (member.admin_count == 0) {
                cl_admin_tips.visibility = View.VISIBLE
                srf_container_add.visibility = View.GONE
                iv_tips.visibility = View.GONE
            } else {
                cl_admin_tips.visibility = View.GONE
                srf_container_add.visibility = View.VISIBLE
                iv_tips.visibility = View.VISIBLE
            }
            dataList.clear()
            dataList.addAll(member.members)
            // Hands the adapter the same list that later page loads append to.
            adapter?.data = dataList
        }
    }

    override fun showRecallAdminView(msg: String) {
        ToastUtils2.showShortToast(msg)
        // After a revoke succeeds, the list is reloaded from the first page so that it reflects
        // the change.
        getPresenter()?.loadAdmins(groupId!!, "only_admin", 0, 20, false)
    }
}
