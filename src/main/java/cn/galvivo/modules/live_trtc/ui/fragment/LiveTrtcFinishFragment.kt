/*
 * Shows the screen after a live room ends, in one of two layouts: a host summary with stats and
 * share buttons, or an audience panel with follow, host-detail and a two-column grid of
 * recommended rooms. The fragment inflates its layout, caches view references in initView, then
 * builds a LiveFinishCallbacks object of lambdas and hands it to LiveTrtcFinishPresenter. Data
 * from the presenter comes back through those lambdas, and user actions such as sharing, following
 * and opening the host profile go back to it through the presenter field. initView must run before
 * initCallBack, because the presenter is started there and its callbacks write to the cached
 * views.
 */
package cn.galvivo.modules.live_trtc.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import analytics2.StatUtil

import app.media3.ChatLauncher
import app.util2.ImageLoader

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.live_trtc.bean.LiveEndInfo
import cn.galvivo.modules.live_trtc.bean.LiveFinishRecommendInfo
import cn.galvivo.modules.live_trtc.bean.LiveFinishRecommendInfoItem
import cn.galvivo.modules.live_trtc.presenter.LiveFinishCallbacks
import cn.galvivo.modules.live_trtc.presenter.LiveTrtcFinishPresenter
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.network.stat.KeyValueEvent
import cn.galvivo.ui.activity.UserDetailActivity
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.ClickUtil
import cn.galvivo.util.LogUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class LiveTrtcFinishFragment : BaseFragment() {

    /**
     * Log tag shared by every LogUtil call in this fragment.
     */
    private val tag = LiveTrtcFinishFragment::class.java.simpleName

    /**
     * Host-layout views, filled once in initView. The null-safe calls mean a view missing from the
     * layout skips its update instead of throwing.
     */
    private var audienceScrollView: ScrollView? = null
    private var hostLayout: LinearLayout? = null
    private var hostNameView: TextView? = null
    private var watchCountView: TextView? = null
    private var diamondsView: TextView? = null
    private var shareLayout: LinearLayout? = null
    private var returnHomeView: TextView? = null
    private var hostAvatarView: ImageView? = null
    private var wechatView: ImageView? = null
    private var qqView: ImageView? = null
    private var momentsView: ImageView? = null
    private var qzoneView: ImageView? = null
    private var eventView: RelativeLayout? = null

    /**
     * Audience-layout views, used only when ParamModel.is_host is false.
     */
    private var audienceHostNameView: TextView? = null
    private var audienceAvatarView: RoundRectImageView? = null
    private var audienceWatchCountView: TextView? = null
    private var audienceDiamondsView: TextView? = null
    private var followView: TextView? = null
    private var hostDetailView: TextView? = null
    private var viewerReturnHomeView: ImageView? = null

    private var backgroundView: View? = null
    private var blurView: ImageView? = null

    /**
     * Host statistics views, written by showHostView; recommendList holds the audience
     * recommendation grid.
     */
    private var experienceView: TextView? = null
    private var durationView: TextView? = null
    private var giftView: TextView? = null
    private var followerView: TextView? = null
    private var shareView: TextView? = null
    private var recommendList: RecyclerView? = null

    /**
     * Assigned in initCallBack. The click listeners read it at click time, so they use whatever
     * presenter is set when tapped.
     */
    private var presenter: LiveTrtcFinishPresenter? = null

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.live_trtc_finish_fragment, group, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Views must be looked up before the presenter starts, since its callbacks may update them
        // right away.
        initView(view)
        initCallBack()
    }

    private fun initView(view: View) {
        audienceScrollView = view.findViewById(R.id.audienceScrollView)
        hostLayout = view.findViewById(R.id.layout_host)
        hostNameView = view.findViewById(R.id.host_name)
        watchCountView = view.findViewById(R.id.host_watch_count)
        diamondsView = view.findViewById(R.id.host_diamonds)
        shareLayout = view.findViewById(R.id.layout_share)
        returnHomeView = view.findViewById(R.id.host_return_home)
        hostAvatarView = view.findViewById(R.id.host_avatar)
        wechatView = view.findViewById(R.id.wechat)
        qqView = view.findViewById(R.id.qq)
        momentsView = view.findViewById(R.id.pengyouquan)
        qzoneView = view.findViewById(R.id.qzone)
        eventView = view.findViewById(R.id.event)

        audienceHostNameView = view.findViewById(R.id.viewer_host_name)
        audienceAvatarView = view.findViewById(R.id.viewer_host_avatar)
        audienceWatchCountView = view.findViewById(R.id.viewer_watch_count)
        audienceDiamondsView = view.findViewById(R.id.viewer_diamonds)
        followView = view.findViewById(R.id.follow)
        hostDetailView = view.findViewById(R.id.viewer_go_user_detail)
        viewerReturnHomeView = view.findViewById(R.id.viewer_return_home)

        backgroundView = view.findViewById(R.id.ll_living_dark_background_view)
        blurView = view.findViewById(R.id.iv_top_background)

        experienceView = view.findViewById(R.id.experience)
        durationView = view.findViewById(R.id.duration)
        giftView = view.findViewById(R.id.gift)
        followerView = view.findViewById(R.id.follower)
        shareView = view.findViewById(R.id.share)
        recommendList = view.findViewById(R.id.rv_recommend)
    }

    private fun initCallBack() {
        // The presenter gets the host activity and the fragment arguments through this object,
        // along with one lambda per event it reports.
        val callbacks = LiveFinishCallbacks().apply {
            activity = this@LiveTrtcFinishFragment.activity
            bundle = arguments
            onBack = {
                hideLoading()
            }
            onFinish = {
                val message = getString(R.string.live_finish_error_tip)
                showMessage(message)
            }
            onDismiss = {
                this@LiveTrtcFinishFragment.activity?.finish()
            }
            // The recommend, param and end-info payloads must be non-null: the !! throws a
            // NullPointerException on a null payload.
            onRecommend = { showAudienceView(it!!) }
            // The onCountdown payload is a follow-state integer, so it drives the follow button.
            onCountdown = { showFollowState(it) }
            // The onMessage payload is an image URL used for the blurred top background.
            onMessage = { startBlur(it) }
            onParamModel = { showParamData(it!!) }
            onEndInfo = { showHostView(it!!) }
        }

        // The presenter is created, started with onCreate and then passed to registerPresenter, in
        // that order.
        presenter = LiveTrtcFinishPresenter(callbacks).also {
            it.onCreate()
            registerPresenter(it)
        }
    }

    /**
     * Returns early on a null or empty list, leaving the grid without an adapter. Otherwise each
     * call builds a fresh layout manager and adapter, replacing any earlier ones.
     */
    private fun showAudienceView(info: LiveFinishRecommendInfo) {
        val items = info.recommend_items
        if (items.isNullOrEmpty()) {
            return
        }
        // Two vertical staggered columns: with 5 items, the cards fill the columns in turn, and
        // cards of different heights stay packed without gaps.
        val manager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recommendList?.layoutManager = manager
        // The adapter starts empty. The click listener is attached before the data arrives through
        // setNewInstance.
        val adapter = RecommendGridViewAdapter(arrayListOf())
        recommendList?.adapter = adapter
        adapter.setOnItemClickListener { a, v, position ->
            onRecommendItemClick(a, v, position)
        }
        // toMutableList makes a new mutable copy, because setNewInstance takes a MutableList.
        adapter.setNewInstance(items.toMutableList())
        // Scrolls to the top after filling the grid, so the audience panel opens at the host info.
        audienceScrollView?.fullScroll(ScrollView.FOCUS_UP)
    }

    /**
     * Only 0 shows the follow button, with its label reset. Any other value, for example 1, hides
     * it.
     */
    private fun showFollowState(followState: Int) {
        LogUtil.log(tag, "showFollowState,followState=$followState")
        if (followState == 0) {
            followView?.visibility = View.VISIBLE
            followView?.text = MyApplication.getToString(R.string.living_add_follow)
        } else {
            followView?.visibility = View.GONE
        }
    }

    /**
     * Each count falls back to "+0" when its field is null. experience_desc is shown as it is.
     */
    private fun showHostView(info: LiveEndInfo) {
        LogUtil.log(tag, "showHostView,data=$info")
        experienceView?.text = info.experience_desc
        durationView?.text = info.duration ?: "+0"
        giftView?.text = info.gift ?: "+0"
        followerView?.text = info.follower ?: "+0"
        shareView?.text = info.share ?: "+0"
    }

    /**
     * is_host picks which of the two layouts is shown and hides the other. Click listeners are set
     * again on each call and replace earlier ones.
     */
    private fun showParamData(data: LiveTrtcFinishPresenter.ParamModel) {
        LogUtil.log(tag, "showParamData,data=$data")
        if (data.is_host) {
            audienceScrollView?.visibility = View.GONE
            hostLayout?.visibility = View.VISIBLE
            ImageLoader.loadImageLegacyNoTransform(activity, data.hostAvatar, R.drawable.default_user_holder_round, hostAvatarView)
            hostNameView?.text = data.hostName
            watchCountView?.text = data.watchCount
            diamondsView?.text = data.room_diamonds
            // The share row is shown only when the presenter supplies a share URL.
            shareLayout?.visibility = if (data.shareUrl != null) View.VISIBLE else View.GONE
            returnHomeView?.setOnClickListener {
                LogUtil.log(tag, "host_return_home.setOnClickListener")
                activity?.finish()
            }
            // the numbers are the presenter's share channel codes
            wechatView?.setOnClickListener {
                LogUtil.log(tag, "wechat.setOnClickListener")
                presenter?.share(2)
            }
            qqView?.setOnClickListener {
                LogUtil.log(tag, "qq.setOnClickListener")
                presenter?.share(6)
            }
            momentsView?.setOnClickListener {
                LogUtil.log(tag, "pengyouquan.setOnClickListener")
                presenter?.share(1)
            }
            qzoneView?.setOnClickListener {
                LogUtil.log(tag, "qzone.setOnClickListener")
                presenter?.share(7)
            }
            // This tap only records a stat event; it does not navigate.
            eventView?.setOnClickListener {
                StatUtil.onEvent(53108011)
            }
        } else {
            audienceScrollView?.visibility = View.VISIBLE
            hostLayout?.visibility = View.GONE
            ImageLoader.loadImageNoPlaceholder(activity, data.hostAvatar, R.drawable.default_user_holder_round, audienceAvatarView)
            audienceHostNameView?.text = data.hostName
            audienceWatchCountView?.text = data.watchCount
            audienceDiamondsView?.text = data.room_diamonds
            // The follow button is set from the model only when follow_state is present; later
            // changes arrive through onCountdown.
            data.follow_state?.let {
                showFollowState(it.toInt())
            }
            followView?.setOnClickListener {
                LogUtil.log(tag, "follow.setOnClickListener")
                presenter?.requestFollow()
            }
            hostDetailView?.setOnClickListener {
                LogUtil.log(tag, "viewer_go_user_detail.setOnClickListener")
                // The host ID string is converted to an integer. The !! requires that conversion
                // to succeed, then the finish screen closes after the profile opens.
                val hostId = ChatLauncher.stringToInteger(data.hostID)
                UserDetailActivity.launch(activity, hostId!!)
                activity?.finish()
            }
            viewerReturnHomeView?.setOnClickListener {
                LogUtil.log(tag, "viewer_return_home.setOnClickListener")
                activity?.finish()
            }
        }
        // Runs for both roles. If the fragment has no context, the chain yields null and the
        // background is cleared.
        backgroundView?.background = context?.applicationContext?.let {
            ContextCompat.getDrawable(it, R.drawable.shape_linear_base_app_main_bg_70)
        }
    }

    /**
     * An empty URL skips loading and keeps the current image. The application context is used for
     * the load instead of the activity.
     */
    private fun startBlur(logoUrl: String) {
        LogUtil.log(tag, "startBlur,logoUrl=$logoUrl")
        if (!TextUtils.isEmpty(logoUrl)) {
            ImageLoader.loadDefaultBlur(MyApplication.getAppContext(), logoUrl, R.color.tint_bg, blurView)
        }
    }

    /**
     * Rapid repeat taps are dropped by ClickUtil before any navigation.
     */
    private fun onRecommendItemClick(adapter: BaseQuickAdapter<*, *>, v: View, position: Int) {
        if (ClickUtil.isFastClick()) {
            return
        }
        @Suppress("UNCHECKED_CAST")
        val item = (adapter.data as List<LiveFinishRecommendInfoItem?>)[position]
        // Navigation goes through the item's route string. The click event records the anchor id,
        // and a missing user is sent as the text "null".
        UnifyJumpHandler.INS.jump(activity, item!!.route, true)
        StatUtil.trackKeyValueEvent("feed_live_item_click",
            KeyValueEvent("anchor_id", "${item.user?.id}"),
            KeyValueEvent("page_type", "finished")
        )
    }

    /**
     * Binds one recommended room card per item, using the live_finish_recommend_grid_item layout.
     */
    class RecommendGridViewAdapter(recommends: MutableList<LiveFinishRecommendInfoItem>) :
            BaseQuickAdapter<LiveFinishRecommendInfoItem, BaseViewHolder>(R.layout.live_finish_recommend_grid_item, recommends) {
        override fun convert(holder: BaseViewHolder, item: LiveFinishRecommendInfoItem) {
            val iconView = holder.getView<ImageView>(R.id.icon)
            val titleView = holder.getView<TextView>(R.id.title)
            val avatarView = holder.getView<RoundRectImageView>(R.id.host_avatar)
            val nameView = holder.getView<TextView>(R.id.name)

            // Fires on every bind, so a card scrolled out and back in is counted again as an
            // exposure.
            StatUtil.trackKeyValueEvent("feed_live_item_exp",
                    KeyValueEvent("anchor_id", "${item.user?.id}"),
                    KeyValueEvent("page_type", "finished")
            )

            iconView?.let {
                // A placeholder of 0 is passed, so no placeholder resource is given for the room
                // logo.
                ImageLoader.loadImageWithDefaults(context, item.logo_url, 0, it)
            }
            titleView.text = item.desc_text
            // The avatar is loaded only when the user and its icon URL are present; otherwise the
            // recycled view is reset to the default avatar.
            val iconUrl = item.user?.icon_url
            if (iconUrl != null) {
                avatarView?.let { iv ->
                    ImageLoader.loadImageNoPlaceholder(context, iconUrl, R.drawable.default_user_holder_round, iv)
                }
            } else {
                avatarView?.setImageResource(R.drawable.default_user_holder_round)
            }
            // A null user or name leaves the name text empty.
            nameView.text = item.user?.name
            addChildClickViewIds(R.id.avatar)
        }
    }
}
