/*
 * Shows a project's information and member list for the project id passed in the intent, using a
 * presenter from an MVP base activity. initViews reads the extra, binds views, then requests the
 * info. responseCooperateInfo then builds the adapter. After that, scrolling near the end requests
 * more member pages through loadMemberList, and their results arrive in
 * responseCooperateMemberInfo. mSeq, mIsLoadingMore and mLastCount are shared between the scroll
 * listener and these callbacks to number requests, block overlapping requests, and detect when a
 * page added nothing.
 */
package cn.galvivo.modules.cooperate

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.cooperate.adapter.CooperateInfoAdapter
import cn.galvivo.modules.cooperate.bean.CooperateInfo
import cn.galvivo.modules.cooperate.bean.CooperateMemberListBean
import cn.galvivo.modules.cooperate.contract.CooperateInfoContract
import cn.galvivo.modules.cooperate.presenter.CooperateInfoPresenter
import cn.galvivo.modules.live_common.base.mvp.MvpBaseActivity
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity
import cn.galvivo.net.ServerHandler
import cn.galvivo.ui.view.CustomProgressDialog
import cn.galvivo.ui.view.TopBar
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.R
import navigation.PushJumpHandler
import app.cooperate.ui.CooperateInfoView
import cn.galvivo.utilcode.util.StatusBarUtil

class CooperateInfoActivity : MvpBaseActivity<CooperateInfoContract.Presenter>(), CooperateInfoView, View.OnClickListener {
    lateinit var topbar: TopBar
    lateinit var loading_page: RelativeLayout
    lateinit var rv_cooperate_info: RecyclerView
    lateinit var cl_empty: ConstraintLayout
    lateinit var tv_empty_msg: TextView
    var mAdapter: CooperateInfoAdapter? = null
    var mIsLoadingMore = false
    /**
     * Incremented after a successful info load and after each non-empty member page, then sent as
     * the last argument of loadMemberList.
     */
    var mSeq = 0
    var mIsMine = false
    var mLoadingDialog: CustomProgressDialog? = null
    /**
     * Holds the adapter item count recorded when the last member page returned. It starts at -1 so
     * the first scroll never reports the end of the list.
     */
    var mLastCount = -1
    /**
     * The value 2 is also the fallback when the intent carries no project_id.
     */
    var mProjectId = 2

    override fun getLayoutId(): Int {
        return R.layout.activity_cooperate_info_list
    }

    /**
     * Order matters: mProjectId must be read before initDate uses it, and the lateinit views must
     * be bound before any response touches them.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        readIntentExtras()
        initView()
        initDate()
    }

    fun readIntentExtras() {
        this.mProjectId = intent.getIntExtra("project_id", 2)
    }

    override fun finish() {
        super.finish()
        // Dismisses the loading dialog from onClick whenever the activity finishes.
        AppUtil.safeDismiss(mLoadingDialog)
    }

    override fun initPresenter(): CooperateInfoContract.Presenter {
        return CooperateInfoPresenter(this)
    }

    override fun setStatusBar() {
        super.setStatusBar()
        StatusBarUtil.setTranslucent(this)
    }

    fun initDate() {
        // The answer arrives in responseCooperateInfo, which hides loading_page.
        presenter.loadInfo(mProjectId, 0, 10, 0)
    }

    fun initView() {
        topbar = findViewById(R.id.topbar)
        loading_page = findViewById(R.id.loading_page)
        rv_cooperate_info = findViewById(R.id.rv_cooperate_info)
        cl_empty = findViewById(R.id.cl_empty)
        tv_empty_msg= findViewById(R.id.tv_empty_msg)
        val statusBarHeight = StatusBarUtil.getStatusBarHeight(this.applicationContext)
        // The status bar is made translucent in setStatusBar, so the top bar is pushed down by its
        // height. The cast assumes the top bar sits in a RelativeLayout.
        if (statusBarHeight > 0) {
            val params = topbar.getLayoutParams() as RelativeLayout.LayoutParams
            params.topMargin = statusBarHeight
            topbar.setLayoutParams(params)
        }
        loading_page.visibility = View.VISIBLE
        rv_cooperate_info.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Records the direction of the latest scroll event; dy of 0 also counts as downward.
            var scrolledDown = false
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Nothing loads until responseCooperateInfo has created the adapter.
                if (mAdapter != null && mAdapter!!.getMemberList() != null) {
                    // mIsLoadingMore is set while a member page request is pending.
                    if (mIsLoadingMore) {
                        return
                    }
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                        val totalItemCount = layoutManager.getItemCount()
                        // For example, with 30 items and the last visible position at 27, the
                        // check 27 >= 27 triggers a load.
                        if (scrolledDown && lastVisibleItem >= totalItemCount - 3) {
                            // If the previous member page left the count unchanged (e.g.
                            // mLastCount and itemCount both 30), the list is treated as exhausted
                            // and no request is made.
                            if (mLastCount == mAdapter!!.itemCount) {
                                ToastUtils2.show("没有更多数据了～")
                                return
                            }
                            mIsLoadingMore = true
                            // The current item count is the offset and 20 is the page size.
                            presenter.loadMemberList(mProjectId, mAdapter!!.itemCount, 20, mSeq)
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrolledDown = dy >= 0
            }
        })
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_action -> {
                val login = ServerHandler.isLoggedIn()
                if (login) {
                    // The dialog is created lazily once and reused on later clicks.
                    if (mLoadingDialog == null) {
                        var hintMessage = MyApplication.getAppContext().getString(R.string.loading)
                        mLoadingDialog = AppUtil.getCancelableProgressDialog(this@CooperateInfoActivity, hintMessage)
                    }
                    AppUtil.safeShow(mLoadingDialog)

                } else {
                    RegisterAndLoginActivity.showActivity(this, true, false)
                }
            }
        }
    }

    override fun responseCooperateInfo(success: Boolean, info: CooperateInfo?) {
        // The loading page is hidden on both success and failure.
        loading_page.visibility = View.GONE
        if (success && info != null) {
            cl_empty.visibility = View.GONE
            // Each successful response installs a new layout manager and adapter, replacing any
            // earlier list.
            val linearLayoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
            rv_cooperate_info.layoutManager = linearLayoutManager
            mAdapter = CooperateInfoAdapter(this, info)
            rv_cooperate_info.adapter = mAdapter
            mAdapter?.notifyDataSetChanged()
            mSeq++
        } else {
            cl_empty.visibility = View.VISIBLE
            tv_empty_msg.text = "暂无项目信息"
        }
    }

    override fun responseCooperateMemberInfo(success: Boolean, info: CooperateMemberListBean?) {
        // This is cleared before the success check, so a failed page does not block later scroll
        // loads.
        mIsLoadingMore = false
        if (success && info != null) {
            // The count is recorded before appending, so an empty page leaves itemCount equal to
            // mLastCount and the next scroll shows the no-more toast. This relies on mAdapter
            // having been set by responseCooperateInfo.
            mLastCount = mAdapter!!.itemCount
            if (ValidationUtils.isCollectionNotEmpty(info.user_list)) {
                mSeq++
                mAdapter!!.appendMembers(info.user_list)
            }
        }
    }

    companion object {
        @JvmStatic
        fun showActivity(context: Context, projectId: Int, startFromNotify: Boolean) {
            val intent = Intent(context, CooperateInfoActivity::class.java)
            intent.putExtra("project_id", projectId)
            PushJumpHandler.startActivity(context, intent, startFromNotify)
        }
    }

}
