/*
 * Fills a pre-inflated live-certification screen from a LiveCertificationAnchorStatus. It finds
 * the views, wires three click actions, places reward markers along the income bar, and shows
 * income, duration, the highest reward tier reached and three task conditions. onCreateWithBundle
 * records an event and then calls setViews, which calls setRewardLevelPosition before it writes
 * any text. The view fields are filled only by initView. Until initView runs they stay null, and
 * each write in setViews is skipped through its safe call, while setRewardLevelPosition looks its
 * views up directly on rootView.
 */
package cn.galvivo.modules.live_trtc.model_view

import analytics2.StatUtil
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveCertificationAnchorStatus
import cn.galvivo.modules.live_trtc.ui.activity.LiveCertificationAnchorLiveHistoryActivity
import cn.galvivo.modules.live_trtc.util.ScreenUtil
import cn.galvivo.modules.main.ui.activity.H5Activity
import cn.galvivo.util.LogUtil
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import app.base.mvp.BaseViewModel

/**
 * activity, rootView and status are all nullable, and every read goes through a safe call, so a
 * null leaves the matching views unchanged rather than failing.
 */
class LiveCertificationAnchorView(//上下文
    private var activity: Activity?, private var rootView: View?,
    private var status: LiveCertificationAnchorStatus?) : BaseViewModel() {
    /**
     * Runtime simple class name, used as the tag for every debug log written by this class.
     */
    private val logTag = this.javaClass.simpleName
    private var titleText: TextView? = null
    private var backButton: View? = null
    private var introduceText: TextView? = null

    //当前收益
    private var incomeText: TextView? = null
    //在线时长
    private var durationText: TextView? = null
    //进度条
    private var incomeProgressBar: ProgressBar? = null

    /**
     * Containers for the four reward tiers. setViews makes at most one of them visible and never
     * hides any, so the others keep the visibility set in the layout.
     */
    private var level1Layout: View? = null
    private var level2Layout: View? = null
    private var level3Layout: View? = null
    private var level4Layout: View? = null

    /**
     * Of these tier texts, setViews writes only the reward text of the one tier it shows.
     */
    private var level1LabelText: TextView? = null
    private var level1RewardText: TextView? = null
    private var level2LabelText: TextView? = null
    private var level2RewardText: TextView? = null
    private var level3LabelText: TextView? = null
    private var level3RewardText: TextView? = null
    private var level4LabelText: TextView? = null
    private var rewardLevel4Text: TextView? = null

    //完成状态
    private var firstDoneIcon: ImageView? = null
    //进度布局
    private var firstProgressLayout: View? = null
    //当前值
    private var firstCurrentText: TextView? = null
    //单位
    private var firstUnitText: TextView? = null
    //进度条
    private var firstProgressBar: ProgressBar? = null

    //完成状态
    private var secondDoneIcon: ImageView? = null
    //进度布局
    private var secondProgressLayout: View? = null
    //当前值
    private var secondCurrentText: TextView? = null
    //单位
    private var secondUnitText: TextView? = null
    //进度条
    private var secondProgressBar: ProgressBar? = null

    //完成状态
    private var thirdDoneIcon: ImageView? = null
    //进度布局
    private var thirdProgressLayout: View? = null
    //当前值
    private var thirdCurrentText: TextView? = null
    //单位
    private var thirdUnitText: TextView? = null
    //进度条
    private var thirdProgressBar: ProgressBar? = null

    //任务1标题
    private var firstTitleText: TextView? = null
    //任务1描述
    private var firstDescText: TextView? = null
    //任务2标题
    private var secondTitleText: TextView? = null
    //任务2描述
    private var secondDescText: TextView? = null
    //任务3标题
    private var thirdTitleText: TextView? = null
    //任务3描述
    private var thirdDescText: TextView? = null


    //直播认证历史
    private var historyView: View? = null


    /**
     * Returns the held activity, which may be null.
     */
    fun getActivity(): Activity? = activity

    /**
     * The screen is bound once here. A later change to status is not shown unless setViews is
     * called again.
     */
    override fun onCreateWithBundle(bundle: Bundle?) {
        super.onCreateWithBundle(bundle)
        LogUtil.debug(logTag, "onCreate")
        // Records a fixed analytics event id on creation, before the views are filled.
        StatUtil.onEvent(53101008)
        setViews()
    }

    /**
     * Only logs; the held activity, root view and view fields are not cleared.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtil.debug(logTag, "onDestroy")
    }


    /**
     * 初始化控件
     */
    override fun initView() {
        LogUtil.debug(logTag, "initView")
        // Makes the main container visible before the child views are looked up.
        rootView?.findViewById<View>(R.id.rl_main)?.visibility = View.VISIBLE

        // A missing id gives null and the field stays null, but a view of another type under that
        // id throws ClassCastException from the cast.
        titleText = rootView?.findViewById<View>(R.id.txt_title) as TextView?

        backButton = rootView?.findViewById<View>(R.id.rly_back)

        introduceText = rootView?.findViewById<View>(R.id.txt_introduce) as TextView?

        incomeText = rootView?.findViewById<View>(R.id.txt_income) as TextView?
        durationText = rootView?.findViewById<View>(R.id.txt_duration) as TextView?
        incomeProgressBar = rootView?.findViewById<View>(R.id.pb_income) as ProgressBar?

        //奖励等级布局
        level1Layout = rootView?.findViewById<View>(R.id.rly_level1)
        level2Layout = rootView?.findViewById<View>(R.id.rly_level2)
        level3Layout = rootView?.findViewById<View>(R.id.rly_level3)
        level4Layout = rootView?.findViewById<View>(R.id.rly_level4)

        //奖励等级文本
        level1LabelText = rootView?.findViewById<View>(R.id.txt_level1_label) as TextView?
        level1RewardText = rootView?.findViewById<View>(R.id.txt_reward_level1) as TextView?
        level2LabelText = rootView?.findViewById<View>(R.id.txt_level2_label) as TextView?
        level2RewardText = rootView?.findViewById<View>(R.id.txt_reward_level2) as TextView?
        level3LabelText = rootView?.findViewById<View>(R.id.txt_level3_label) as TextView?
        level3RewardText = rootView?.findViewById<View>(R.id.txt_reward_level3) as TextView?
        level4LabelText = rootView?.findViewById<View>(R.id.txt_level4_label) as TextView?
        rewardLevel4Text = rootView?.findViewById<View>(R.id.txt_reward_level4) as TextView?


        //第一个规则
        firstDoneIcon = rootView?.findViewById<View>(R.id.icon_first_done) as ImageView?
        firstProgressLayout = rootView?.findViewById<View>(R.id.rly_first_progress)
        firstCurrentText = rootView?.findViewById<View>(R.id.txt_first_current) as TextView?
        firstUnitText = rootView?.findViewById<View>(R.id.txt_first_unit) as TextView?
        firstProgressBar = rootView?.findViewById<View>(R.id.pb_first) as ProgressBar?

        //第二个规则
        secondDoneIcon = rootView?.findViewById<View>(R.id.icon_second_done) as ImageView?
        secondProgressLayout = rootView?.findViewById<View>(R.id.rly_second_progress)
        secondCurrentText = rootView?.findViewById<View>(R.id.txt_second_current) as TextView?
        secondUnitText = rootView?.findViewById<View>(R.id.txt_second_unit) as TextView?
        secondProgressBar = rootView?.findViewById<View>(R.id.pb_second) as ProgressBar?

        //第三个规则
        thirdDoneIcon = rootView?.findViewById<View>(R.id.icon_third_done) as ImageView?
        thirdProgressLayout = rootView?.findViewById<View>(R.id.rly_third_progress)
        thirdCurrentText = rootView?.findViewById<View>(R.id.txt_third_current) as TextView?
        thirdUnitText = rootView?.findViewById<View>(R.id.txt_third_unit) as TextView?
        thirdProgressBar = rootView?.findViewById<View>(R.id.pb_third) as ProgressBar?

        firstTitleText = rootView?.findViewById<View>(R.id.txt_first_title) as TextView?
        firstDescText = rootView?.findViewById<View>(R.id.txt_first_desc) as TextView?
        secondTitleText = rootView?.findViewById<View>(R.id.txt_second_title) as TextView?
        secondDescText = rootView?.findViewById<View>(R.id.txt_second_desc) as TextView?
        thirdTitleText = rootView?.findViewById<View>(R.id.txt_third_title) as TextView?
        thirdDescText = rootView?.findViewById<View>(R.id.txt_third_desc) as TextView?

        historyView = rootView?.findViewById(R.id.rly_history)

        // Each of the three handlers performs its action first and then reports the click to
        // SensorsData.
        backButton?.setOnClickListener { view: View -> onBackClick(view) }

        introduceText?.setOnClickListener { view: View -> onIntroduceClick(view) }

        historyView?.setOnClickListener() { view: View -> onHistoryClick(view) }

    }


    /**
     * 返回按钮点击事件
     */
    @SensorsDataInstrumented
    private fun onBackClick(view: View) {
        // Finishing the activity ends this screen; the click is still tracked afterwards.
        activity?.finish()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * 介绍页
     */
    @SensorsDataInstrumented
    private fun onIntroduceClick(view: View) {
        // Opens the introduction page at status.introduce_url, passing the two flags through
        // unchanged, then records its own event id.
        H5Activity.showActivity(activity, status?.introduce_url, true, false)
        StatUtil.onEvent(53101007)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * 认证历史
     */
    @SensorsDataInstrumented
    private fun onHistoryClick(view: View) {
        // Opens the certification history screen for the held activity and records its own event
        // id.
        LiveCertificationAnchorLiveHistoryActivity.show(activity)
        StatUtil.onEvent(53101009)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }


    /**
     * 设置奖励等级的位置
     */
    fun setRewardLevelPosition() {
        // Places the tier 1–3 markers along the income bar by giving each a left margin
        // proportional to its diamond threshold.
        LogUtil.debug(logTag, "setRewardLevelPosition")
        //屏幕宽度减去120dp
        val progressBarAuthWidth = ScreenUtil.getScreenWidth(activity) - ScreenUtil.dp2px(activity, 120F) * 1F
        // Any missing link in status, task, level or diamond makes that threshold 0, so its marker
        // sits at the bar's start.
        val level1 = status?.task?.rewardLevel1?.diamond?:0
        val level2 = status?.task?.rewardLevel2?.diamond?:0
        val level3 = status?.task?.rewardLevel3?.diamond?:0
        val level4 = status?.task?.rewardLevel4?.diamond?:0

        //等级1
        val level1RewardImage = rootView?.findViewById<View>(R.id.rly_level_1)
        //等级2
        val level2RewardImage = rootView?.findViewById<View>(R.id.rly_level_2)
        //等级3
        val level3RewardImage = rootView?.findViewById<View>(R.id.rly_level_3)

        //这里将数据按比例放到指定的位置
        val level1Layout = level1RewardImage?.layoutParams as? RelativeLayout.LayoutParams
        val level2Layout = level2RewardImage?.layoutParams as? RelativeLayout.LayoutParams
        val level3Layout = level3RewardImage?.layoutParams as? RelativeLayout.LayoutParams

        //进度条的最大值
        val progressBarAuthMax = 5000000F
        val scale1 = level1 / progressBarAuthMax
        val scale2 = level2 / progressBarAuthMax
        val scale3 = level3 / progressBarAuthMax
        val left1 = (scale1 * progressBarAuthWidth).toInt()
        val left2 = (scale2 * progressBarAuthWidth).toInt()
        val left3 = (scale3 * progressBarAuthWidth).toInt()

        //和进度条对齐位置
        level1Layout?.leftMargin = left1
        level2Layout?.leftMargin = left2
        level3Layout?.leftMargin = left3

        // Assigning the params back applies the new margins on the next layout pass.
        level1RewardImage?.layoutParams = level1Layout
        level2RewardImage?.layoutParams = level2Layout
        level3RewardImage?.layoutParams = level3Layout

        LogUtil.debug(logTag, "setRewardLevelPosition,progressBarAuthWidth=" + progressBarAuthWidth
                + ",level1=" + level1
                + ",level2=" + level2
                + ",level3=" + level3
                + ",scale1=" + scale1
                + ",scale2=" + scale2
                + ",scale3=" + scale3
                + ",left1=" + left1
                + ",left2=" + left2
                + ",left3=" + left3)

    }


    /**
     * Fills the screen in a fixed order: marker positions, then income and duration, then the
     * reward tier, then the conditions.
     */
    fun setViews() {
        LogUtil.debug(logTag, "setViews")
        setRewardLevelPosition()

        // Income defaults to 0 when status or task is missing, which puts the bar at zero.
        val diamond = status?.task?.incomeDiamonds ?: 0

        incomeText?.text = "" + diamond
        // String concatenation shows a null duration as the text "null".
        durationText?.text = "" + status?.task?.duration

        // The raw diamond count is used as progress. Its maximum is not set here, so it comes from
        // the layout, and ProgressBar clamps any larger value.
        incomeProgressBar?.progress = diamond


        val level1 = status?.task?.rewardLevel1?.diamond ?: 0
        val level2 = status?.task?.rewardLevel2?.diamond ?: 0
        val level3 = status?.task?.rewardLevel3?.diamond ?: 0
        val level4 = status?.task?.rewardLevel4?.diamond ?: 0

        //只显示已达到的最高等级
        when {
            diamond >= level4 -> {
                level4Layout?.visibility = View.VISIBLE
                rewardLevel4Text?.text = "" + status?.task?.rewardLevel4?.reward
            }
            diamond >= level3 -> {
                level3Layout?.visibility = View.VISIBLE
                level3RewardText?.text = "" + status?.task?.rewardLevel3?.reward
            }
            diamond >= level2 -> {
                level2Layout?.visibility = View.VISIBLE
                level2RewardText?.text = "" + status?.task?.rewardLevel2?.reward
            }
            diamond >= level1 -> {
                level1Layout?.visibility = View.VISIBLE
                level1RewardText?.text = "" + status?.task?.rewardLevel1?.reward
            }
        }


        // Fewer than three conditions returns here, after the tier section is already written, so
        // the condition views keep their layout defaults. Conditions after the third are ignored.
        val conditions = status?.task?.conditions
        if (conditions==null||conditions.isEmpty() || conditions.size < 3){
            return
        }

        val first = conditions[0]
        val second = conditions[1]
        val third = conditions[2]

        firstTitleText?.text = first.title
        firstDescText?.text = first.desc
        // Any finish value other than 1 shows the progress row and hides the done icon. A value of
        // 1 does the reverse.
        if (first.finish != 1) {
            firstProgressLayout?.visibility = View.VISIBLE
            firstDoneIcon?.visibility = View.GONE
            // The max is set to 100 before progress is assigned so the percentage is not clamped
            // against the layout's max.
            firstProgressBar?.max = 100
            firstCurrentText?.text = first.current
            firstUnitText?.text = first.unit
            // percent is taken as a fraction and scaled to 0–100 with truncation. For example,
            // 0.456 becomes 45.6 and then 45, and a null percent gives 0.
            val percent = (100F * (first.percent ?: 0F)).toInt()
            firstProgressBar?.progress = percent
        } else {
            firstProgressLayout?.visibility = View.GONE
            firstDoneIcon?.visibility = View.VISIBLE
        }

        secondTitleText?.text = second.title
        secondDescText?.text = second.desc
        // Same handling as the first condition: progress row with a truncated percentage, or the
        // done icon when finish is 1.
        if (second.finish != 1) {
            secondProgressLayout?.visibility = View.VISIBLE
            secondDoneIcon?.visibility = View.GONE
            secondProgressBar?.max = 100
            secondCurrentText?.text = second.current
            secondUnitText?.text = second.unit
            val percent = (100F * (second.percent ?: 0F)).toInt()
            secondProgressBar?.progress = percent
        } else {
            secondProgressLayout?.visibility = View.GONE
            secondDoneIcon?.visibility = View.VISIBLE
        }

        thirdTitleText?.text = third.title
        thirdDescText?.text = third.desc
        // Same handling for the third condition, with its own progress bar max set to 100 before
        // progress.
        if (third.finish != 1) {
            thirdProgressLayout?.visibility = View.VISIBLE
            thirdDoneIcon?.visibility = View.GONE
            thirdProgressBar?.max=100
            thirdCurrentText?.text = third.current
            thirdUnitText?.text = third.unit
            val percent = (100F * (third.percent ?: 0F)).toInt()
            thirdProgressBar?.progress =percent
        } else {
            thirdProgressLayout?.visibility = View.GONE
            thirdDoneIcon?.visibility = View.VISIBLE
        }

    }

}
