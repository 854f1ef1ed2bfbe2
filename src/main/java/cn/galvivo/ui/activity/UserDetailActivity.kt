/*
 * Shows one user's page. Its head is loaded through UserDetailHeadPresenter into showLoadingView,
 * showSuccessView and showErrorView. The follow button goes through RelationPresenter, whose
 * answer comes back in onFollow. The loaded head holds the follower count and follow state, and
 * showFollow updates them and the views together. The tabs are built from the first loaded head,
 * and onDestroy disposes the head load and detaches the relation listener.
 */
package cn.galvivo.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.galvivo.bean.RelationBean
import app.community.RelationPresenter
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.bean.UserDetailHeadEntity
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity
import cn.galvivo.mvp.presenter.UserDetailHeadPresenter
import cn.galvivo.net.ServerHandler
import cn.galvivo.ui.adapter.UserDetailPagerAdapter
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.ToastUtil
import io.reactivex.disposables.CompositeDisposable
import mvpcontract.UserDetailHeadView

/**
 * A user's page: head icon, name, signature, follower/following/like counts and the follow button,
 * loaded through UserDetailHeadPresenter.
 */
open class UserDetailActivity : BaseActivity(), UserDetailHeadView, RelationPresenter.RelationListener {

    companion object {
        @JvmStatic
        fun start(context: Context?, userId: Int?) {
            // A null context or user id opens nothing. A context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (context == null || userId == null) return
            val intent = Intent(context, UserDetailActivity::class.java)
            intent.putExtra("userId", userId)
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * showActivity, open and launch each just call start with the same arguments.
         */
        @JvmStatic
        fun showActivity(context: Context?, userId: Int?) = start(context, userId)

        @JvmStatic
        fun open(context: Context?, userId: Int?) = start(context, userId)

        @JvmStatic
        fun launch(context: Context?, userId: Int?) = start(context, userId)
    }

    /**
     * True only for the signed-in user's own page; it hides the follow button.
     */
    var mIsMine = false
    private var userId = 0
    /**
     * The last follow state that showFollow accepted, with 0 meaning not followed. showFollow
     * compares each new state with it to move the follower count.
     */
    private var followState = 0
    /**
     * Null until the first successful load. The chat tap and showFollow do nothing while it is
     * null.
     */
    private var head: UserDetailHeadEntity? = null
    // The head as BlacklistCallback reads it (mData)
    fun getMData(): UserDetailHeadEntity? = head
    private val disposables = CompositeDisposable()
    private val relationPresenter = RelationPresenter(this)
    private lateinit var iconView: ImageView
    private lateinit var nameView: TextView
    private lateinit var signatureView: TextView
    private lateinit var followersView: TextView
    private lateinit var followingsView: TextView
    private lateinit var likesView: TextView
    private lateinit var followButton: TextView
    private lateinit var stateView: TextView
    // The tabs, built once the head tells which to show
    var pagerAdapter: UserDetailPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_detail)
        // The id is read from "userId", then "user_id", else 0.
        userId = intent.getIntExtra("userId", intent.getIntExtra("user_id", 0))
        mIsMine = ServerHandler.isLoggedIn() && userId == ServerHandler.getCurrentUserId()
        iconView = findViewById(R.id.iv_user_icon)
        nameView = findViewById(R.id.tv_user_name)
        signatureView = findViewById(R.id.tv_user_signature)
        followersView = findViewById(R.id.tv_user_followers)
        followingsView = findViewById(R.id.tv_user_followings)
        likesView = findViewById(R.id.tv_user_likes)
        followButton = findViewById(R.id.tv_user_follow)
        stateView = findViewById(R.id.tv_user_state)
        findViewById<View>(R.id.iv_user_back).setOnClickListener { finish() }
        followButton.visibility = if (mIsMine) View.GONE else View.VISIBLE
        followButton.setOnClickListener {
            // Passes the current state so the presenter can choose between follow and unfollow;
            // the result comes back in onFollow.
            relationPresenter.followOrUnfollow(this, userId.toString(), "user_page", followState)
        }
        // 私信: the head's chat route opens the chat with this user
        findViewById<View>(R.id.tv_user_chat).setOnClickListener {
            head?.let { UnifyJumpHandler.INS.jump(this, it.chat_route, false) }
        }
        // The load's disposable is kept so onDestroy can dispose it.
        disposables.add(UserDetailHeadPresenter(this).loadUserHead(userId))
    }

    override fun onDestroy() {
        // Both the head load and the follow listener are released before the activity is
        // destroyed.
        disposables.dispose()
        relationPresenter.detachListener()
        super.onDestroy()
    }

    override fun showLoadingView() {
        stateView.visibility = View.VISIBLE
        stateView.setText(R.string.loading)
    }

    override fun showSuccessView(data: UserDetailHeadEntity) {
        head = data
        stateView.visibility = View.GONE
        nameView.text = data.name
        signatureView.text = data.signature
        ImageLoader.loadImage(this, data.icon_url, R.drawable.default_icon, iconView)
        likesView.text = data.like_count.toString()
        followingsView.text = data.followings_count.toString()
        // the head's follower count already holds the asker's follow: only a later change moves it
        followState = data.follow_state
        // Because followState already equals the loaded state, this call only paints the follower
        // count and the button text.
        showFollow(data.follow_state)
        // An empty chat route hides the 私信 button, so its tap is never reached with an empty
        // route.
        findViewById<View>(R.id.tv_user_chat).visibility = if (data.chat_route.isEmpty()) View.GONE else View.VISIBLE
        showTabs(data)
    }

    /**
     * The pager of the page's tabs: 资料 and 动态 always, 视频/直播/帖子 when the user has any, 荣誉 when the
     * user's honours are switched on; a course maker's page shows its two course tabs.
     */
    private fun showTabs(data: UserDetailHeadEntity) {
        // Tabs are built only once; a later successful load keeps the tabs from the first.
        if (pagerAdapter != null) return
        val adapter = UserDetailPagerAdapter(supportFragmentManager, this, userId, data.video_count,
            data.live_count, data.content_count, data.is_pgc_account, data.rank_switch_status == 1)
        pagerAdapter = adapter
        val pager = findViewById<androidx.viewpager.widget.ViewPager>(R.id.user_detail_pager)
        val tabs = findViewById<com.google.android.material.tabs.TabLayout>(R.id.user_detail_tabs)
        pager.adapter = adapter
        tabs.setupWithViewPager(pager)
        tabs.visibility = View.VISIBLE
    }

    override fun showErrorView() {
        stateView.visibility = View.VISIBLE
        stateView.setText(R.string.main_load_failed)
    }

    override fun showTip(msg: String) {
        ToastUtil.showShortToast(msg)
    }

    private fun showFollow(state: Int) {
        // A follow answer that arrives before the head is loaded is dropped, and followState stays
        // as it was.
        val data = head ?: return
        // Example: with 10 followers and followState 0, a new state 1 gives 11; going from 1 back
        // to 0 gives 10 again; a change between two nonzero states leaves the count as it is.
        if (followState != state) {
            // the follower count moves with this user's own follow
            data.followers_count += if (state == 0) -1 else if (followState == 0) 1 else 0
        }
        followState = state
        // The head keeps the same state, so reads through getMData() stay in step with
        // followState.
        data.follow_state = state
        followersView.text = data.followers_count.toString()
        // Any nonzero state shows as followed.
        followButton.setText(if (state == 0) R.string.friend_follow else R.string.friend_followed)
    }

    override fun onFollow(i: Int) {
        // -1: the server refused or was not reached; the state stays
        if (i < 0) ToastUtil.showShortToast(getString(R.string.fav_action_failed)) else showFollow(i)
    }

    override fun onNeedLogin() {
        // Opens the login screen; both onNeedLogin variants end here.
        RegisterAndLoginActivity.showActivity(this, true, false)
    }

    override fun onNeedLogin(str: String?) {
        onNeedLogin()
    }

    override fun onCommentFinish(comment: RelationBean.Comment?) {
    }
}
