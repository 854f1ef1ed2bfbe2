/*
 * Shows a paged ranking of users for one video id, with a header for one user whose follow button
 * can send a follow request. onCreate reads the id from the intent, starts the first load and sets
 * up the list. loadData and onLoadMore both ask a newly created presenter for the page at
 * pageOffset, and the activity is handed to that presenter as its RankView, so results land in
 * showSuccessView or showFailureView. pageOffset and rankedUsers are shared state: a page at
 * offset zero replaces the list and header, later pages append, and the offset then becomes the
 * number of users received. A LoginEvent resets the offset and reloads the list.
 */
package cn.galvivo.modules.main.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import api.ApiClient

import app.create.presenter.CreateRankPresenter
import app.network.RxSchedulerTransformer
import cn.galvivo.net.retrofit.ResponseTransformer
import app.util2.ImageLoader

import ads.RankPresenter
import ads.RankView

import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.bean.ColorUserInfo
import cn.galvivo.bean.MainHotNewEntity
import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity
import cn.galvivo.modules.main.model.bean.CreateRankBean
import cn.galvivo.modules.main.ui.adapter.CreateRankAdapter
import cn.galvivo.modules.material.bean.MaterialAttentionBean
import cn.galvivo.net.ServerHandler
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.ui.view.LoadMoreFooterAltView
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utils.event.LoginEvent

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener

import io.reactivex.observers.DisposableObserver

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CreateRankActivity : BaseActivity(), RankView, OnLoadMoreListener {

    private lateinit var mAdapter: CreateRankAdapter
    private var videoId = ""
    private val pageSize = 20
    private val rankedUsers = ArrayList<ColorUserInfo>()
    /**
     * Start index of the next page, always set to rankedUsers.size after a non-empty page, so a
     * first page of 20 gives 20 and a second page of 7 gives 27.
     */
    private var pageOffset = 0

    lateinit var net_error_page: LinearLayout
    lateinit var loading_page: RelativeLayout
    lateinit var recyclerView: androidx.recyclerview.widget.RecyclerView
    lateinit var tvUserName: TextView
    lateinit var tvFollow: TextView
    lateinit var ivAvatar: RoundRectImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_rank)
        net_error_page = findViewById(R.id.net_error_page)
        loading_page = findViewById(R.id.loading_page)
        recyclerView = findViewById(R.id.recyclerView)
        tvUserName = findViewById(R.id.tvUserName)
        tvFollow = findViewById(R.id.tvFollow)
        ivAvatar = findViewById(R.id.ivAvatar)
        // A missing extra becomes an empty string, which is then used unchanged as the video id in
        // every request.
        videoId = intent?.getStringExtra("video_id") ?: ""
        loadData()
        net_error_page.setOnClickListener { onErrorRetryClick(it) }
        // Required for onMessageEvent to receive login events, and paired with the unregister call
        // in onDestroy.
        EventBus.getDefault().register(this)
        mAdapter = CreateRankAdapter(ArrayList())
        val layoutManager = MyLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = mAdapter
        mAdapter.setOnItemClickListener { baseQuickAdapter, view, i -> onItemClick(baseQuickAdapter, view, i) }
        // When the list reaches its end, the load-more module calls onLoadMore, which requests the
        // page at the current pageOffset.
        mAdapter.loadMoreModule.setOnLoadMoreListener(this)
        mAdapter.loadMoreModule.loadMoreView = LoadMoreFooterAltView()
        mAdapter.source = videoId
    }

    @SuppressLint("AutoDispose", "CheckResult")
    private fun followUser(id: Int) {
        // Sends the user id as a string, FOLLOW_FROM as the place, and the video id, then applies
        // ResponseTransformer before RxSchedulerTransformer.
        val disposable = ApiClient.getInstance().orCreateApiService
            .followWithPlace((id.toString()), FOLLOW_FROM, videoId.toString())
            .compose(ResponseTransformer())
            .compose(RxSchedulerTransformer())
            .subscribeWith(object : DisposableObserver<MaterialAttentionBean>() {
                override fun onNext(t: MaterialAttentionBean) {

                    // Only a follow_state of 1 switches the button to the followed look. Any other
                    // value leaves it as it was.
                    if (t.follow_state == 1) {
                        tvFollow.setBackgroundResource(R.drawable.bg_follow_gray)
                        tvFollow.text = "已关注"
                    }
                }

                override fun onError(e: Throwable) {
                    // An error whose message is null shows no toast.
                    e.message?.let { ToastUtils2.showShortToast(it) }
                }

                override fun onComplete() {
                }

            })
        mCompositeDisposable.add(disposable)
    }

    /**
     * Each call builds a new presenter, so no presenter state carries over between page requests.
     */
    fun createPresenter(): RankPresenter = CreateRankPresenter(this)

    private fun loadData() {
        val disposable = createPresenter().loadRank(videoId, pageOffset, pageSize)
        mCompositeDisposable.add(disposable)
    }

    override fun onLoadMore() {
        val disposable = createPresenter().loadRank(videoId, pageOffset, pageSize)
        mCompositeDisposable.add(disposable)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginEvent?) {
        // With the offset back at zero, the next successful response replaces the list and
        // refreshes the header instead of appending.
        pageOffset = 0
        loadData()
    }

    override fun showSuccessView(data: CreateRankBean) {
        loading_page.visibility = View.GONE
        // An empty or missing page ends paging. The header and rankedUsers stay as they were, and
        // pageOffset does not move.
        if (ValidationUtils.isCollectionEmpty(data.rankings)) {
            mAdapter.loadMoreModule.loadMoreEnd()
            return
        }

        if (pageOffset == 0) {
            mAdapter.setNewInstance(data.rankings)
            showUserInfo(data)
            // Cleared before the addAll below, so after a reload the offset counts only the new
            // first page.
            rankedUsers.clear()
        } else {
            mAdapter.addData(data.rankings)
            mAdapter.loadMoreModule.loadMoreComplete()
        }
        rankedUsers.addAll(data.rankings)
        pageOffset = rankedUsers.size
    }

    override fun showFailureView(msg: String) {
        ToastUtils2.showShortToast(msg)
        // A failed load-more is marked as failed in the footer. The error page is shown whether or
        // not a load-more was running.
        if (mAdapter.loadMoreModule.isLoading) {
            mAdapter.loadMoreModule.loadMoreFail()
        }
        loading_page.visibility = View.GONE
        net_error_page.visibility = View.VISIBLE
    }

    private fun showUserInfo(rankBean: CreateRankBean) {
        // When user_info is null, the header keeps its previous content and click listener.
        val userInfo = rankBean.user_info ?: return


        ImageLoader.loadImageLegacyNoTransform(this, userInfo.icon_url, 0, ivAvatar)

        tvUserName.text = userInfo.name

        // Zero is treated as not followed and gets the green button. Every other value is shown as
        // already followed.
        if (userInfo.follow_state == 0) {
            tvFollow.setBackgroundResource(R.drawable.bg_follow_green)
            tvFollow.text = "关注"
        } else {
            tvFollow.setBackgroundResource(R.drawable.bg_follow_gray)
            tvFollow.text = "已关注"
        }

        val id = userInfo.id
        val integer: Int? = ServerHandler.getCurrentUserId()
        // The button is hidden only when a logged-in user id equals the header user's id.
        if (integer == null || id != integer) {
            //不是当前登录用户的关注信息
            tvFollow.visibility = View.VISIBLE
        } else {
            tvFollow.visibility = View.GONE
        }
        tvFollow.setOnClickListener { onFollowClick(userInfo, it) }

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun onFollowClick(userInfo: MainHotNewEntity.User, view: View?) {
        // A logged-out user is sent to login, and no follow request goes out.
        if (!ServerHandler.isLoggedIn()) {
            RegisterAndLoginActivity.showActivity(this, true, false)
            return
        }
        // A click on a user who is already followed sends nothing.
        if (userInfo.follow_state == 0) {
            followUser(userInfo.id)
        }
    }


    private fun onErrorRetryClick(view: View?) {
        // The reload uses the current pageOffset, so it asks for the same page that was last
        // requested.
        net_error_page.visibility = View.GONE
        loading_page.visibility = View.VISIBLE
        loadData()
    }

    private fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        // The cast assumes every adapter item is a ColorUserInfo.
        val info = baseQuickAdapter.data[i] as ColorUserInfo
        UnifyJumpHandler.INS.jump(this, info.route, false)
    }

    companion object {

        /**
         * Sent as the place argument of followWithPlace.
         */
        const val FOLLOW_FROM = "co_creation"

        /**
         * With a null context the intent is built but no activity is started.
         */
        fun start(context: Context?, videoId: String) {
            val intent = Intent(context, CreateRankActivity::class.java)
            intent.putExtra("video_id", videoId)
            context?.startActivity(intent)
        }
    }

}
