/*
 * Shows the summary page for a finished live session. onCreate binds the views and decodes a
 * ParamModel from a JSON string that show() stores under "PARAM_KEY". If decoding fails, the page
 * closes; otherwise initView builds three ranking tabs for the room and initData asks
 * LiveEndPresenter for the end info. The presenter answers through responseEndInfo, which fills
 * every text field via bindEndInfo. onDestroy detaches the view from the presenter.
 */
package cn.galvivo.modules.live_trtc.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
import androidx.viewpager.widget.ViewPager
import app.live.ui.LiveEndPresenter
import app.live.ui.LiveEndView
import app.util2.ImageLoader
import cn.galvivo.application.BaseActivity
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.im.ui.views.CustomWrapViewPager
import cn.galvivo.modules.live_trtc.bean.LiveEndInfo
import cn.galvivo.modules.live_trtc.bean.LiveIncomeBean
import cn.galvivo.modules.live_trtc.presenter.LiveTrtcFinishPresenter
import cn.galvivo.modules.live_trtc.ui.fragment.LiveFinishFragment
import cn.galvivo.modules.short_film.adapter.TabFragmentKeepStatePageAdapter
import cn.galvivo.modules.short_film.bean.FragmentItem
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ToastUtil
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.StatusBarUtil
import com.google.android.material.tabs.TabLayout
import cn.galvivo.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import json.JsonUtil

/**
 * 直播结束页面
 */
class LiveFinishActivity : BaseActivity(), LiveEndView {

    /**
     * Log tag, used when a pager page is selected.
     */
    private val tag = "LiveFinishActivity"

    //顶部区域主播信息
    private var topContainer: LinearLayout? = null
    private var backButton: TextView? = null
    private var hostNameText: TextView? = null
    private var detailButton: TextView? = null
    private var avatarView: RoundRectImageView? = null

    //直播数据body
    private var scrollView: NestedScrollView? = null

    //体验值
    private var experienceText: TextView? = null

    //直播间收入
    private var turntableCoinsText: TextView? = null
    private var luckCoinsText: TextView? = null
    private var liveCoinsText: TextView? = null
    private var totalCoinsText: TextView? = null

    //互动数据
    private var newGuardianText: TextView? = null
    private var newFansText: TextView? = null
    private var newFollowerText: TextView? = null
    private var memberCountText: TextView? = null

    //直播信息
    private var durationText: TextView? = null
    private var shareCountText: TextView? = null

    //收益榜区域
    private var viewPager: CustomWrapViewPager? = null
    private var tabLayout: TabLayout? = null

    //接口和参数
    private var presenter: LiveEndPresenter? = null
    /**
     * Decoded in onCreate; room_id feeds the fragments and the presenter, while hostAvatar and
     * hostName are shown in the header.
     */
    private var paramModel: LiveTrtcFinishPresenter.ParamModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(2131560061)

        this.topContainer = findViewById<LinearLayout?>(R.id.container)
        this.backButton = findViewById<TextView?>(R.id.backButton)
        this.viewPager = findViewById<CustomWrapViewPager?>(R.id.view_pager)
        this.tabLayout = findViewById<TabLayout?>(R.id.tab_layout)
        this.hostNameText = findViewById<TextView?>(R.id.hostNameText)
        this.detailButton = findViewById<TextView?>(R.id.detailButton)
        this.experienceText = findViewById<TextView?>(R.id.experienceText)
        this.liveCoinsText = findViewById(R.id.liveCoinsText)
        this.luckCoinsText = findViewById(R.id.luckCoinsText)
        this.turntableCoinsText = findViewById(R.id.turntableCoinsText)
        this.totalCoinsText = findViewById(R.id.totalCoinsText)
        this.newGuardianText = findViewById(R.id.newGuardianText)
        this.newFansText = findViewById(R.id.newFansText)
        this.newFollowerText = findViewById(R.id.newFollowerText)
        this.memberCountText = findViewById(R.id.memberCountText)
        this.durationText = findViewById(R.id.durationText)
        this.shareCountText = findViewById(R.id.shareCountText)
        this.scrollView = findViewById<NestedScrollView?>(R.id.scrollView)
        this.avatarView = findViewById<RoundRectImageView?>(R.id.avatarView)

        // The outer extra and the string inside it both use "PARAM_KEY", matching what show()
        // writes. A missing bundle gives a null string to fromJson.
        val paramBundle = intent.getBundleExtra("PARAM_KEY")
        this.paramModel = JsonUtil.fromJson<LiveTrtcFinishPresenter.ParamModel?>(
            paramBundle?.getString("PARAM_KEY"),
            LiveTrtcFinishPresenter.ParamModel::class.java
        )

        // Closing here stops initView and initData from running without parameters. Later reads
        // still use ?. and fall back to room id 0.
        if (this.paramModel == null) {
            finish();
            return;
        }

        this.initView()
        this.initData()
    }

    override fun onDestroy() {
        super.onDestroy()

        // The presenter is created only in initData, so it is null, and this is skipped, when
        // onCreate finished early.
        presenter?.detachView()
    }

    override fun responseEndInfo(success: Boolean, data: LiveEndInfo?) {
        // The success flag is not checked: any non-null payload is bound, and a null payload is
        // silently ignored.
        this.bindEndInfo(data ?: return)
    }

    override fun responseEndIncomeRank(success: Boolean, data: LiveIncomeBean) {

    }

    /**
     * 初始化view
     */
    private fun initView() {
        // The status bar color and dark icons are applied only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setStatusBarColor(this, resources.getColor(2131100648))
            StatusBarUtil.setStatusBarLightMode(this, false)
        }
        // Pushes the top container below the status bar. The margin is the status bar height plus
        // 16dp; for example, 72px with a 24px status bar and 16dp equal to 48px at 3x density. The
        // cast assumes the parent gives margin layout params.
        val topOffset = StatusBarUtil.getStatusBarHeight()
        this.topContainer?.let {
            val params = it.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = topOffset + AppUtil.dp2px(16f)
            it.layoutParams = params
        }

        backButton?.setOnClickListener {
            this@LiveFinishActivity.onBackClick(it)
        }

        // There are three pages of the same fragment class for the same room, told apart only by
        // position 0, 1 and 2.
        val fragmentList = ArrayList<FragmentItem>(3)

        val fragment1 = LiveFinishFragment()
        fragment1.setPosition(0)
        fragment1.setRoomId(this.paramModel?.room_id ?: 0)

        val fragment2 = LiveFinishFragment()
        fragment2.setPosition(1)
        fragment2.setRoomId(this.paramModel?.room_id ?: 0)

        val fragment3 = LiveFinishFragment()
        fragment3.setPosition(2)
        fragment3.setRoomId(this.paramModel?.room_id ?: 0)

        fragmentList.add(FragmentItem(fragment1, getString(2131887133)))
        fragmentList.add(FragmentItem(fragment2, getString(2131887576)))
        fragmentList.add(FragmentItem(fragment3, getString(2131887577)))

        // With this behavior only the visible fragment is moved to RESUMED; the others stay at
        // most STARTED.
        val adapter = TabFragmentKeepStatePageAdapter(getFMManager(), fragmentList,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        viewPager?.adapter = adapter
        viewPager?.currentItem = 0
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            @SuppressLint("Range")
            override fun onPageSelected(position: Int) {
                LogUtil.log(tag, "onPageSelected, position = $position")
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        // Creates one tab per adapter page in adapter order, so tab i matches fragmentList[i] in
        // the loop below.
        tabLayout?.setupWithViewPager(viewPager)

        // The !! throws if the TabLayout was not found in the layout.
        val count = tabLayout?.tabCount!!
        for (i in 0 until count) {
            val tab = tabLayout?.getTabAt(i)
            tab?.let {
                // Each tab gets a custom title view. Tab 0 starts white and bold to match
                // currentItem 0, and the rest start in normal style with the other color.
                val customView = LayoutInflater.from(activity).inflate(
                    2131560647,
                    null
                )
                val titleView = customView.findViewById<TextView>(R.id.tv_title)
                titleView.setTextColor(resources.getColor(if (i == 0) R.color.white else 2131099804))
                titleView.typeface = Typeface.defaultFromStyle(if (i == 0) Typeface.BOLD else Typeface.NORMAL)
                titleView.text = fragmentList[i].name
                tab.customView = customView
            }
        }

        // Moves the selected and unselected styling between the custom title views when the user
        // switches tabs.
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            @SensorsDataInstrumented
            override fun onTabSelected(tab: TabLayout.Tab) {
                // A tab without a custom view is still reported to analytics before returning, so
                // tracking happens on both paths.
                val customView = tab.customView ?: run {
                    SensorsDataAutoTrackHelper.trackTabLayoutSelected(this,tab)
                    return
                }
                val titleView = customView.findViewById<TextView>(R.id.tv_title)
                titleView.setTextColor(resources.getColor(R.color.white))
                titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)

                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this,tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // Restores the same color and normal weight that unselected tabs received at
                // setup.
                val customView = tab.customView ?: return
                val titleView = customView.findViewById<TextView>(R.id.tv_title)
                titleView.setTextColor(resources.getColor(2131099804))
                titleView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

        })
    }

    /**
     * 初始化data
     */
    private fun initData() {
        // Created only after paramModel is known to be non-null; the request uses room id 0 if
        // room_id is null.
        this.presenter = LiveEndPresenter(this)
        this.presenter?.loadEndInfo(this.paramModel?.room_id ?: 0)

    }

    /**
     * 显示LiveEndInfo数据
     */
    private fun bindEndInfo(data: LiveEndInfo) {

        //主播基础信息
        this.avatarView?.let {
            // The avatar and host name come from the launch parameters, not from the LiveEndInfo
            // response.
            ImageLoader.loadImage(activity, this.paramModel?.hostAvatar, it)
        }
        this.hostNameText?.text = this.paramModel?.hostName
        // The detail click listener is attached only once end info has arrived, and it captures
        // this specific data object.
        this.detailButton?.setOnClickListener {
            this@LiveFinishActivity.onDetailClick(data, it)
        }

        //直播体验值
        this.experienceText?.text = data.experience_text

        //直播间收入
        this.liveCoinsText?.text = "用户送礼${data.live_diamonds}钻带来收入:${data.live_coins}彩币"
        // The diamond and coin amounts are interpolated straight from the response into fixed
        // Chinese text, with no number formatting.
        this.luckCoinsText?.text = "用户消耗${data.luck_diamonds}幸运点带来收入:${data.luck_coins}彩币"
        this.turntableCoinsText?.text = "用户转盘带来收入:${data.turntable_coins}彩币"
        // The total is shown as the server sent it; it is not added up from the three income
        // lines.
        this.totalCoinsText?.text = "${data.total_coins}彩币"


        //互动数据
        this.newGuardianText?.text = data.new_guardian_count.toString()
        // Numeric counts are shown as plain toString values, with no separators or units.
        this.newFansText?.text = data.new_fans_count.toString()
        this.newFollowerText?.text = data.new_follower_count.toString()
        this.memberCountText?.text = data.member_count.toString()

        //直播信息
        this.durationText?.text = data.duration_str
        this.shareCountText?.text = data.share_count.toString()

        // Scrolls back to the top once all fields are filled, so the page shows the header first.
        this.scrollView?.scrollTo(0, 0)
    }

    /**
     * 返回按钮点击
     */
    @SensorsDataInstrumented
    private fun onBackClick(view: View) {
        // finish() does not return early, so the click is still reported to analytics afterwards.
        this@LiveFinishActivity.finish()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * 详情按钮点击
     */
    @SensorsDataInstrumented
    private fun onDetailClick(data: LiveEndInfo,view:View) {
        // The target is the detail_route from the response, so the destination is decided entirely
        // by the server data.
        UnifyJumpHandler.INS.jump(activity,data.detail_route, false)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    companion object {
        /**
         * Serializes the model to JSON, wraps it in a bundle, closes any open finish page and
         * starts a new one. onCreate reads the value back with the same key.
         */
        fun show(context: Context?, model: LiveTrtcFinishPresenter.ParamModel?) {
            val tag = "LiveFinishActivity"

            LogUtil.log(tag, "showLiveTrtcFinishPage,context=$context,data=$model")

            // A null context only shows a toast and returns, so no page opens.
            if (context == null) {
                ToastUtil.show("LiveFinishActivity,activity cannot be null")
                return
            }

            val paramBundle = Bundle()
            paramBundle.putString("PARAM_KEY", JsonUtil.toJson(model))

            // Finishing earlier instances first keeps a single summary page in the stack.
            ActivityUtils.finishActivities(LiveFinishActivity::class.java)

            val intent = Intent()
            intent.setClass(context, LiveFinishActivity::class.java)
            intent.putExtra("PARAM_KEY", paramBundle)

            ActivityUtils.startActivity(intent)
        }
    }
}
