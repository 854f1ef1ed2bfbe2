/*
 * Drives three ViewFlipper carousels in a live room's top area, one each for rankings,
 * contribution rankings and week-star missions, from lists that callers push in.
 * onCreateWithBundle must run first to create the inflater, and initView must run next to look up
 * the flippers under rootView; before that the safe calls quietly do nothing. Each update method
 * hides and clears its flipper when the list is null or empty. Otherwise it reuses children
 * matched by the bean stored in their tag and inflates new ones for the rest. A click on a flipper
 * hands the child on screen and its tag bean to the matching constructor listener, and week-star
 * data also moves the top layout's margin.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper

import analytics2.StatUtil

import app.base.mvp.BaseViewModel
import app.util2.ImageLoader

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.live_trtc.bean.LiveRankDataBean
import cn.galvivo.modules.live_trtc.bean.LiveWeekStarMissionBean
import cn.galvivo.modules.live_trtc.bean.LiveWeekStarMissionList
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.util.ScreenUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.utilcode.util.DensityUtils

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * Each listener receives the child view currently shown and the bean stored in that child's tag; a
 * null listener means a click is only tracked.
 */
class LiveRankPanel(
        val activity: Activity,
        private var rootView: ViewGroup?,
        private var rankItemClickListener: ((View, LiveRankDataBean) -> Unit)?,
        private var weekStarItemClickListener: ((View, LiveWeekStarMissionBean) -> Unit)?,
        private var contributionItemClickListener: ((View, LiveRankDataBean) -> Unit)?
    ) : BaseViewModel() {

    private val TAG: String = LiveRankPanel::class.java.simpleName

    /**
     * Stays null until onCreateWithBundle, so any inflate call made earlier yields null and no
     * child is added.
     */
    private var inflater: LayoutInflater? = null

    /**
     * Shown and hidden together with rankFlipper by updateRankData.
     */
    private var rankContainer: LinearLayout? = null

    private var rankFlipper: ViewFlipper? = null

    private var contributionFlipper: ViewFlipper? = null

    private var weekStarFlipper: ViewFlipper? = null

    /**
     * Size of the ranking list that last caused a rebuild; updateRankData compares it with the
     * incoming size to decide whether to clear all children.
     */
    private var rankCount = 0

    /**
     * Highest ts accepted so far; it starts at 0, so the first list with a non-negative ts is
     * accepted.
     */
    private var currentWeekStarDataTs = 0L

    override fun onCreateWithBundle(savedInstanceState: Bundle?) {
        super.onCreateWithBundle(savedInstanceState)
        LogUtil.d(TAG, "onCreate")
        inflater = LayoutInflater.from(activity)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(TAG, "onDestroy")

    }

    /**
     * Scans the children in order and returns the first one whose tag is a LiveRankDataBean with
     * an equal desc; children with any other tag are skipped.
     */
    fun findContributionItemView(data: LiveRankDataBean?, viewFlipper: ViewFlipper?): ViewGroup? {
        if (data == null) return null
        if (viewFlipper == null) return null

        val viewChildren = ScreenUtil.getChildViews(viewFlipper)
        if (viewChildren == null || viewChildren.size == 0) return null

        viewChildren.forEach {
            if (it?.tag is LiveRankDataBean) {
                val childView = it!!
                val childData = it!!.tag as LiveRankDataBean
                if (data.desc == childData.desc) {
                    // The cast throws ClassCastException if a matching child is not a ViewGroup.
                    return childView as ViewGroup
                }
            }
        }

        return null
    }


    /**
     * Same matching by desc as findContributionItemView; updateRankData uses it both in the
     * rebuild check and for the per-item lookup.
     */
    fun findRankItemView(data: LiveRankDataBean?, viewFlipper: ViewFlipper?): ViewGroup? {
        if (data == null) return null
        if (viewFlipper == null) return null

        val viewChildren = ScreenUtil.getChildViews(viewFlipper)
        if (viewChildren == null || viewChildren.size == 0) return null

        viewChildren.forEach {
            if (it?.tag is LiveRankDataBean) {
                val childView = it!!
                val childData = it!!.tag as LiveRankDataBean
                if (data.desc == childData.desc) {
                    return childView as ViewGroup
                }
            }
        }

        return null
    }

    /**
     * Week-star children are matched by id rather than desc, so a changed text or progress still
     * finds the same child.
     */
    fun findWeekStarItemView(data: LiveWeekStarMissionBean?, viewFlipper: ViewFlipper?): ViewGroup? {
        if (data == null) return null
        if (viewFlipper == null) return null

        val viewChildren = ScreenUtil.getChildViews(viewFlipper)
        if (viewChildren == null || viewChildren.size == 0) return null

        viewChildren.forEach {
            if (it?.tag is LiveWeekStarMissionBean) {
                val childView = it!!
                val childData = it!!.tag as LiveWeekStarMissionBean
                if (data.id == childData.id) {
                    return childView as ViewGroup
                }
            }
        }

        return null
    }


    @SensorsDataInstrumented
    fun onRankClick(v: View?) {
        // currentView is the child on screen now; an empty or null flipper makes item!! throw, and
        // a tag that is not a LiveRankDataBean fails the cast, and both cases are caught and
        // logged without calling the listener.
        val item: View? = rankFlipper?.currentView
        try {
            rankItemClickListener?.invoke(item!!, item.tag as LiveRankDataBean)
        } catch (e: Exception) {
            LogUtil.e(e)
        }
        // Sits outside the try, so the click is tracked even when the listener throws.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }


    @SensorsDataInstrumented
    fun onContributionClick(v: View?) {
        val item: View? = contributionFlipper?.currentView
        try {
            contributionItemClickListener?.invoke(item!!, item.tag as LiveRankDataBean)
        } catch (e: Exception) {
            LogUtil.e(e)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    // 周星榜单的轮播
    @SensorsDataInstrumented
    fun onWeekStarClick(v: View?) {
        val item: View? = weekStarFlipper?.currentView
        try {
            // A null item or a non-bean tag throws here, which skips both the listener and the
            // stat events below.
            val bean = item?.tag as LiveWeekStarMissionBean
            weekStarItemClickListener?.invoke(item, bean)

            LogUtil.d(TAG, "viewFlipperWeekStar,setOnClickListener,item=${item?.tag}")
            val map: MutableMap<String, String> = mutableMapOf<String, String>()
            // is_anchor is "0" for the host and "1" for anyone else; when liveParam is null, the
            // template writes the text "null" for anchorId.
            map["is_anchor"] = "${if (LiveUserInfoCache.liveParam?.isHost == true) 0 else 1}"
            map["anchorId"] = "${LiveUserInfoCache.liveParam?.host_id}"
            map["giftId"] = bean.id.toString()
            // Both click events are sent with the same map; the exposure event goes out from
            // bindWeekStarList instead.
            StatUtil.onEvent(53807003, map)
            StatUtil.onEvent(53807004, map)
        } catch (e: Exception) {
            LogUtil.e(e)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun initView() {
        LogUtil.d(TAG, "initView")
        // If rootView is null, every flipper stays null and all update methods return without
        // touching any view.
        rankFlipper = rootView?.findViewById<ViewFlipper>(R.id.viewFlipper)
        rankContainer = rootView?.findViewById(R.id.rank_activity_container)


        contributionFlipper = rootView?.findViewById<ViewFlipper>(R.id.contributionFlipper)

        weekStarFlipper = rootView?.findViewById<ViewFlipper>(R.id.weekStarFlipper)

    }

    fun updateContributionRankData(contribution_rank_list: List<LiveRankDataBean>?) {
        LogUtil.d(TAG, "updateContributionRankData,contribution_rank_list=$contribution_rank_list")

        // Returns before any view work when the activity is reported as destroyed.
        if (isActivityDestroyed(activity)) return

        if (contribution_rank_list == null || contribution_rank_list.isEmpty()) {
            contributionFlipper?.stopFlipping()
            contributionFlipper?.removeAllViews()
            contributionFlipper?.visibility = View.GONE
        } else {
            contributionFlipper?.visibility = View.VISIBLE
            // The children are cleared before the loop, so the lookup only matches an entry added
            // earlier in this same pass. Such an entry has an equal desc, and the later item's
            // text overwrites it.
            contributionFlipper?.removeAllViews()
            contribution_rank_list.forEach {
                var contributionChild: View? = findContributionItemView(it, contributionFlipper)
                if (contributionChild == null) {
                    contributionChild = inflater?.inflate(R.layout.activity_live_item_view_flipper_rank, null)
                    val tv = contributionChild?.findViewById<TextView>(R.id.tv)
                    val img = contributionChild?.findViewById<ImageView>(R.id.img)
                    tv?.text = it?.text
                    // The icon loads with the activity as context and 0 as the third argument.
                    ImageLoader.loadImageWithDefaults(activity, it.bg_icon, 0, img)

                    contributionChild?.tag = it
                    contributionFlipper?.addView(contributionChild)
                } else {
                    val tv = contributionChild?.findViewById<TextView>(R.id.tv)
                    tv?.text = it?.text
                }

            }

            // With a single child there is nothing to rotate, so flipping is stopped.
            if (contribution_rank_list.size == 1) {
                contributionFlipper?.stopFlipping()
            }

            // Replaces any earlier listener on each non-empty update.
            contributionFlipper?.setOnClickListener {
                onContributionClick(it)
            }
        }
    }

    fun updateWeekStarData(data: LiveWeekStarMissionList?) {
        LogUtil.d(TAG, "initWeekStarDataList,data=$data,currentWeekStarDataTs=$currentWeekStarDataTs")
        val liveData = data
        val missionList = liveData?.star_weekly_mission_list
        if (liveData != null && missionList != null && !missionList.isEmpty()) {
            // Older snapshots are dropped while equal ones pass. For example, with a current ts of
            // 100, a list with ts 99 is ignored and one with ts 100 rebinds.
            if (liveData.ts < currentWeekStarDataTs) {
                //过滤掉该数据
            } else {
                // The ts is recorded before binding, so it advances even if bindWeekStarList
                // returns early for a destroyed activity.
                currentWeekStarDataTs = liveData.ts
                bindWeekStarList(liveData.star_weekly_mission_list)
            }
        }
    }

    fun bindWeekStarList(gift_list: List<LiveWeekStarMissionBean>?) {
        LogUtil.d(TAG, "initWeekStarDataList,star_weekly_mission_list=$gift_list")

        if (isActivityDestroyed(activity)) return

        if (gift_list == null || gift_list.isEmpty()) {
            weekStarFlipper?.stopFlipping()
            weekStarFlipper?.removeAllViews()
            weekStarFlipper?.visibility = View.GONE
            // Without week-star items the top layout gets a 60dp margin instead of 2dp.
            updateActivityLayout(false)
        } else {
            updateActivityLayout(true)

            weekStarFlipper?.visibility = View.VISIBLE
            // These children are not cleared first. Existing ids are updated in place, which
            // reloads the icon as well, and new ids are inflated.
            gift_list.forEach {
                var weekStarChild: View? = findWeekStarItemView(it, weekStarFlipper)
                if (weekStarChild == null) {
                    weekStarChild = inflater?.inflate(R.layout.activity_live_item_view_flipper_week_star, null)
                    val item_progress_tv = weekStarChild?.findViewById<TextView>(R.id.item_progress_tv)
                    val item_pb = weekStarChild?.findViewById<ProgressBar>(R.id.item_pb)
                    val item_title_text_view = weekStarChild?.findViewById<TextView>(R.id.item_title_text_view)
                    val item_img = weekStarChild?.findViewById<ImageView>(R.id.item_img)

                    ImageLoader.loadImageWithCrossFade(activity, it.icon, 0, item_img)
                    item_title_text_view?.text = it?.text
                    // For now 3 and threshold 10 the text reads "3/10" and the bar shows 3 of max
                    // 10; a null threshold gives a max of 0.
                    item_progress_tv?.text = "${it?.now}/${it?.threshold}"
                    item_pb?.max = it?.threshold ?: 0
                    item_pb?.progress = it?.now ?: 0

                    weekStarChild?.tag = it
                    weekStarFlipper?.addView(weekStarChild)


                    // 曝光上报
                    val map: MutableMap<String, String> = mutableMapOf<String, String>()
                    map["is_anchor"] = "${if (LiveUserInfoCache.liveParam?.isHost == true) 0 else 1}"
                    map["anchorId"] = "${LiveUserInfoCache.liveParam?.host_id}"
                    map["giftId"] = it.id.toString()

                    // Exposure is reported only when a child is first created, so rebinding an id
                    // that is already shown does not report it again.
                    StatUtil.onEvent(53807001, map)
                } else {
                    val item_title_text_view = weekStarChild?.findViewById<TextView>(R.id.item_title_text_view)
                    val item_progress_tv = weekStarChild?.findViewById<TextView>(R.id.item_progress_tv)
                    val item_pb = weekStarChild?.findViewById<ProgressBar>(R.id.item_pb)
                    val item_img = weekStarChild?.findViewById<ImageView>(R.id.item_img)

                    ImageLoader.loadImageWithCrossFade(activity, it.icon, 0, item_img)
                    item_title_text_view?.text = it?.text
                    item_progress_tv?.text = "${it?.now}/${it?.threshold}"
                    item_pb?.max = it?.threshold ?: 0
                    item_pb?.progress = it?.now ?: 0
                }
            }

            // Removes children whose id is no longer in the list, walking backwards so each
            // removal leaves the lower indices still to visit unchanged; children without a bean
            // tag are kept.
            weekStarFlipper?.let { flipper ->
                for (i in flipper.childCount - 1 downTo 0) {
                    val childData = flipper.getChildAt(i)?.tag as? LiveWeekStarMissionBean
                    if (childData != null && gift_list.none { m -> m.id == childData.id }) {
                        flipper.removeViewAt(i)
                    }
                }
            }

            // Flipping is started only when it is not already running.
            if (weekStarFlipper?.isFlipping == false) {
                weekStarFlipper?.startFlipping()
            }

            weekStarFlipper?.setOnClickListener {
                onWeekStarClick(it)
            }
        }
    }

    fun updateRankData(ranking_list: List<LiveRankDataBean>?) {
        LogUtil.d(TAG, "updateRankData,rankings_list=$ranking_list")

        if (isActivityDestroyed(activity)) return

        if (ranking_list == null || ranking_list.isEmpty()) {
            rankFlipper?.stopFlipping()
            rankFlipper?.removeAllViews()
            rankFlipper?.visibility = View.GONE
            rankContainer?.visibility = View.GONE
        } else {
            // The rank views are rebuilt only when the list length or a desc changes; otherwise
            // each child is matched by desc and only its text is updated.
            if (rankCount != ranking_list.size || ranking_list.any { findRankItemView(it, rankFlipper) == null }) {
                // For example, with the previous three descs A, B, C and a new list A, B, D, D has
                // no child, so all children are dropped and rebuilt; the same descs with new text
                // fall through to the text-only update below.
                rankFlipper?.removeAllViews()
                rankCount = ranking_list.size
            }

            rankContainer?.visibility = View.VISIBLE
            rankFlipper?.visibility = View.VISIBLE

            ranking_list.forEach {
                val rank = findRankItemView(it, rankFlipper)
                if (rank == null) {
                    val rankView = inflater?.inflate(R.layout.activity_live_item_view_flipper_rank, null)
                    val tv = rankView?.findViewById<TextView>(R.id.tv)
                    val img = rankView?.findViewById<ImageView>(R.id.img)
                    tv?.text = it?.text
                    // The icon loads only when bg_icon is non-null, and it uses the application
                    // context rather than the activity.
                    if (it.bg_icon != null) {
                        ImageLoader.loadImageWithDefaults(MyApplication.getAppContext(), it.bg_icon, 0, img)
                    }
                    rankView?.tag = it
                    rankFlipper?.addView(rankView)

                } else {
                    // For an existing child only the text changes; the icon set when it was
                    // inflated stays.
                    val tv = rank?.findViewById<TextView>(R.id.tv)
                    tv?.text = it?.text
                }

            }

            if (rankFlipper?.isFlipping == false) {
                rankFlipper?.startFlipping()
            }
            rankFlipper?.setOnClickListener {
                onRankClick(it)
            }
        }
    }

    /**
     * Sets the top layout's top margin to 2dp when week-star items are shown and 60dp otherwise.
     * The margin changes only when the view's layout params are RelativeLayout.LayoutParams, and
     * the params are assigned back so the new margin is applied.
     */
    fun updateActivityLayout(hasWeekStar: Boolean) {
        LogUtil.d(TAG, "updateLayoutActivityList,showWeekStar=$hasWeekStar")
        val rootLayout = rootView?.findViewById<View>(R.id.top_linear_layout_id)

        val layoutParams: ViewGroup.LayoutParams? = rootLayout?.layoutParams
        val mRrLine6: RelativeLayout.LayoutParams? = if (layoutParams is RelativeLayout.LayoutParams) {
            layoutParams
        } else {
            null
        }
        mRrLine6?.topMargin = DensityUtils.dp2px(if (hasWeekStar) 2f else 60f)

        rootLayout?.layoutParams = mRrLine6
    }
}
