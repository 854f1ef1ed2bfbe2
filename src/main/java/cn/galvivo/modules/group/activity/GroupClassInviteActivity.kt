/*
 * Shows a searchable list of users who can be invited into a group, with the group id arriving as
 * an intent extra. Searches start from the keyboard, the cancel button or pull-to-refresh and go
 * to the presenter, which answers through showSuccessView or showFailView. Invites from list rows
 * go through the presenter's inviteMember and come back through showInviteSuccessView or
 * showInviteFailMsg. The flags loading and loadingMore are shared by the code that sends requests
 * and by these callbacks: a first page replaces the list, while a page requested by scrolling to
 * the end is appended.
 */
package cn.galvivo.modules.group.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.galvivo.R
import cn.galvivo.bean.SearchMemberBean
import cn.galvivo.modules.group.adapter.GroupClassInviteAdapter
import cn.galvivo.mvp.base.BaseVpActivity
import cn.galvivo.ui.view.EditTextWithDel
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ToastUtil

import app.group.InviteCallback
import app.group.InviteListener
import app.group.presenter.GroupMemberPresenter
import contract.MemberSearchView

class GroupClassInviteActivity: BaseVpActivity<GroupMemberPresenter>(), MemberSearchView {
    companion object {
        const val KIND = "user"
        const val PAGE_SIZE = "20"
        /**
         * The id is stored under "group_id", which initData reads back; any other key would leave
         * groupId null, and every request would then send an empty group id.
         */
        fun start(context: Context, groupId: String) {
            val intent = Intent(context, GroupClassInviteActivity::class.java).apply {
                putExtra("group_id", groupId)
            }
            context.startActivity(intent)
        }
    }
    /**
     * These lateinit views are bound in initAfterStatusBar, so touching them before that call
     * throws.
     */
    lateinit var search_text: EditTextWithDel

    lateinit var back: ImageView

    lateinit var cancel_btn: TextView
    lateinit var rcv_member: RecyclerView
    lateinit var srf_member: SwipeRefreshLayout

    private var adapter: GroupClassInviteAdapter? = null
    private var layoutManager: LinearLayoutManager? = null

    /**
     * Set when a search is sent and cleared in both result callbacks; while set, refresh and
     * paging are ignored so requests do not overlap.
     */
    private var loading = false
    /**
     * Holds only the direction of the most recent onScrolled call, so paging starts only when the
     * last movement before stopping was downward.
     */
    private var scrolledDown = false
    /**
     * Tells showSuccessView to append the result instead of replacing the list.
     */
    private var loadingMore = false
    private var progressDialog: Dialog? = null

    private var groupId: String? = null

    private var users: MutableList<SearchMemberBean.User> = arrayListOf()

    override val layoutRes: Int
        get() = R.layout.vp_activity_group_invite_friend

    override fun initAfterStatusBar() {
        super.initAfterStatusBar()
        search_text = findViewById(R.id.search_text)
        back = findViewById(R.id.back)
        cancel_btn = findViewById(R.id.cancel_btn)
        rcv_member = findViewById(R.id.rcv_member)
        srf_member = findViewById(R.id.srf_member)
        search_text.hint = getString(R.string.group_member_hint)
        back.setOnClickListener { onBackClick(it) }
        val searchInputListener = SearchInputListener()

        search_text.setOnKeyListener(searchInputListener)
        search_text.addTextChangedListener(searchInputListener)
        search_text.onFocusChangeListener = searchInputListener
        cancel_btn.setOnClickListener { onSearchClick(it) }

        // Each row's invite goes to the presenter with this activity's group id; the row's
        // callback is handed back later through showInviteSuccessView.
        val inviteListener = object : InviteListener {
            override fun onResult(userId: String, listener: InviteCallback) {
                mPresenter?.inviteMember(groupId ?: "", userId, listener)
            }
        }
        adapter = GroupClassInviteAdapter(this, inviteListener)
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rcv_member.layoutManager = layoutManager
        rcv_member.adapter = adapter

        srf_member.setOnRefreshListener { onRefresh() }
        // Loads the next page when the list stops at its last item after scrolling down
        rcv_member.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // With no items there is no last row to reach, so paging is skipped.
                if (adapter?.data.isNullOrEmpty()) {
                    return
                }

                if (!loading && !loadingMore && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The row must be fully visible; a row that is only partly shown does not
                    // count as reaching the end.
                    val last = layoutManager?.findLastCompletelyVisibleItemPosition() ?: 0
                    if (last == adapter!!.data!!.size - 1 && scrolledDown) {
                        val text = search_text.text.toString()
                        // The offset is the adapter's current item count, so with 20 rows shown
                        // the next request asks for 20 more starting at "20". An empty search box
                        // never pages.
                        if (text.isNotEmpty() && adapter != null) {
                            loadingMore = true
                            loading = true
                            mPresenter?.searchMembers(
                                KIND,
                                text,
                                "${adapter!!.itemCount}",
                                PAGE_SIZE,
                                groupId ?: ""
                            )
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                scrolledDown = dy > 0
            }
        })
    }

    override fun getPresenter(): GroupMemberPresenter {
        return GroupMemberPresenter(this)
    }

    override fun initData() {
        groupId = intent.getStringExtra("group_id")
    }

    override fun showSuccessView(data: SearchMemberBean?) {
        // The dialog, the loading flag and the refresh spinner are reset before the null check, so
        // a null result still ends the busy state.
        AppUtil.safeDismiss(progressDialog)
        loading = false
        srf_member.isRefreshing = false
        if (data == null) return
        // Checked before replacement so a second page never overwrites the first.
        if (loadingMore) {
            appendUsers(data)
            loadingMore = false
            return
        }
        // An empty or null result clears the previous list.
        if (!data.users.isNullOrEmpty()) {
            // The list is kept so later pages can be added to it in appendUsers.
            users = data.users as MutableList<SearchMemberBean.User>
            adapter?.updateData(data.users)
        } else {
            val emptyUsers = arrayListOf<SearchMemberBean.User>()
            users = emptyUsers
            adapter?.updateData(emptyUsers)
        }
    }

    override fun showFailView(msg: String) {
        AppUtil.safeDismiss(progressDialog)
        loading = false
        // Both flags are cleared on failure, so the next scroll to the end can retry.
        loadingMore = false
        srf_member.isRefreshing = false
        ToastUtil.showShortToast(msg)
    }

    /**
     * Hands success back to the row that started the invite.
     */
    override fun showInviteSuccessView(listener: InviteCallback) {
        listener.onSuccess()
    }

    override fun showInviteFailMsg(msg: String) {
        ToastUtil.showShortToast(msg)
    }

    private fun appendUsers(data: SearchMemberBean) {
        val moreUsers = data.users
        // An empty page only shows a toast; showSuccessView still clears loadingMore afterward.
        if (moreUsers.isNullOrEmpty()) {
            ToastUtil.showShortToast("没有更多数据了")
            return
        }
        // Read before addAll so the reported range starts where the new rows begin.
        val insertStart = adapter?.itemCount ?: 0
        users.addAll(moreUsers)
        adapter?.apply {
            // The range starts at the item count taken before the new users are added, so with 20
            // old and 20 new items it reports insertion from 20.
            notifyItemRangeInserted(insertStart, moreUsers.size)
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * The cancel button starts a new search at offset 0 with a progress dialog; an empty box only
     * shows a toast.
     */
    private fun onSearchClick(view: View) {
        val searchKey = search_text.text.toString()

        if (searchKey.isNotEmpty()) {
            AppUtil.closeKeyBoard(search_text)
            progressDialog = AppUtil.showProgressDialog(this, getString(R.string.loading))
            loading = true
            mPresenter?.searchMembers(KIND, searchKey, "0", PAGE_SIZE, groupId ?: "")
        } else {
            ToastUtil.showShortToast("请输入搜索内容")
        }
    }

    private fun onRefresh() {
        // When a search is already running, the swipe gesture is ignored and the spinner is not
        // set here.
        if (loading) {
            return
        }
        val hint = search_text.text.toString()
        srf_member.isRefreshing = true
        // Both branches send the current text with offset 0, so an empty box still sends a request
        // with an empty keyword, unlike the button and paging.
        if (hint.isNotEmpty()) {
            mPresenter?.searchMembers(KIND, hint, "0", PAGE_SIZE, groupId ?: "")
        } else {
            mPresenter?.searchMembers(KIND, "", "0", PAGE_SIZE, groupId ?: "")
        }
    }

    private inner class SearchInputListener :
        View.OnKeyListener,
        TextWatcher,
        View.OnFocusChangeListener {

        /**
         * Enter and search keys are consumed on both down and up, but the search runs only on up,
         * so one key press sends one request. The event is assumed non-null.
         */
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
                if (event!!.action == KeyEvent.ACTION_UP) {
                    val searchKey = search_text.text.toString()
                    if (searchKey.isNotEmpty()) {
                        AppUtil.closeKeyBoard(this@GroupClassInviteActivity)
                        progressDialog = AppUtil.showProgressDialog(this@GroupClassInviteActivity, getString(R.string.loading))
                        loading = true
                        mPresenter?.searchMembers(KIND, searchKey, "0", PAGE_SIZE, groupId ?: "")
                    } else {
                        ToastUtil.showShortToast("请输入搜索内容")
                    }
                }
                return true
            }
            return false
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        /**
         * Called for every edit, including deletions, so the icon follows each change.
         */
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // The length passed is the text after the change, so the drawable reflects the
            // current content.
            search_text.setDrawable(s.length)
        }

        override fun afterTextChanged(s: Editable?) {
        }

        /**
         * Registered for focus changes but does nothing with them.
         */
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
        }
    }
}
