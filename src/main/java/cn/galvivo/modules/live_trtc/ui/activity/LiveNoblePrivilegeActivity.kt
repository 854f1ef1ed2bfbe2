/*
 * Shows a paged screen of noble tiers with a gradient background and styled tabs, fed by a
 * NoblePresenter that reports back through the NobleView callbacks. onCreate binds the views,
 * registers for EventBus and reads the preselected noble id, then asks the presenter for the noble
 * list. A full list response builds one LiveNoblePrivilegeFragment per tier. Later responses, such
 * as a purchase event or a rebate claim triggered from a fragment, only push fresh MyNobleInfo
 * into the fragments already kept in the fragments field.
 */
package cn.galvivo.modules.live_trtc.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import app.live.ui.NobleView
import app.live.ui.NoblePresenter

import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.bean.eventbus.BuyNobleSuccessEvent
import cn.galvivo.modules.live_trtc.bean.LiveNobleListBean
import cn.galvivo.modules.live_trtc.bean.LiveNobleRebateDiamondBean
import cn.galvivo.modules.live_trtc.bean.MyNobleInfo
import cn.galvivo.modules.live_trtc.bean.NobleBean
import cn.galvivo.modules.live_trtc.ui.fragment.ActionHolder
import cn.galvivo.modules.live_trtc.ui.fragment.LiveNoblePrivilegeFragment
import cn.galvivo.modules.main.model.bean.OnClickWXMinEvent
import cn.galvivo.modules.short_film.adapter.TabFragmentPageAdapter
import cn.galvivo.modules.short_film.bean.FragmentItem
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.ui.view.TopBar
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ToastUtil
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.StatusBarUtil

import com.google.android.material.tabs.TabLayout
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LiveNoblePrivilegeActivity : BaseActivity(), NobleView {

    companion object {
        /**
         * @param noble_id 选中贵族
         */
        fun start(context: Context?, noble_id: Int) {
            if (context == null) {
                ToastUtil.showShortToast("LiveNoblePrivilegeActivity,activity cannot be null")
                return
            }
            val intent = Intent()
            intent.setClass(context, LiveNoblePrivilegeActivity::class.java)
            intent.putExtra("noble_id", noble_id)
            context.startActivity(intent)
        }
    }

    private val tag = "LiveNobilityPrivilegeAc--"

    lateinit var top_bar: TopBar
    lateinit var tv_help: TextView
    lateinit var iv_bg: ImageView
    lateinit var view_pager: ViewPager
    lateinit var tl_title: TabLayout

    private var nobleId = 0
    private var nobleListBean: LiveNobleListBean? = null
    private var myNobleInfo: MyNobleInfo? = null
    /**
     * Fragments created by initViewPager, kept so later responses can call updateMyNobleInfo on
     * each of them.
     */
    private val fragments = ArrayList<LiveNoblePrivilegeFragment>()

    private var presenter : NoblePresenter? = null

    @SuppressLint("Range")
    fun initViewPager(list: List<NobleBean>) {
        if (ValidationUtils.isCollectionEmpty(list)) {
            ToastUtil.showShortToast("暂时没有数据哦")
            return
        }
        // This local list of FragmentItem shadows the fragments field: it feeds the adapter and
        // the tab titles, while this.fragments keeps the same fragments for later updates.
        val fragments = ArrayList<FragmentItem>(list.size)
        var startColor: String
        var endColor: String
        var drawable: GradientDrawable
        var selectedTabIndex = 0

        // Picks the tab whose noble_id equals nobleId; if none matches it stays 0, and with
        // repeated ids the last match wins. E.g. nobleId 3 with ids [1, 3, 5] gives index 1.
        for (i in list.indices) {
            val data = list[i]
            val holder = ActionHolder()
            // Each fragment gets a holder whose action asks the presenter for the rebate; that
            // result returns through responseNobleRebateDiamond.
            holder.action = {
                presenter?.loadNobleRebateDiamond()
            }
            val fragment = LiveNoblePrivilegeFragment.newInstance(data, myNobleInfo, holder)
            this.fragments.add(fragment)
            fragments.add(FragmentItem(fragment, data.name))
            if (data.noble_id == nobleId) {
                selectedTabIndex = i
            }
        }
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so both
        // color fields must be valid color strings.
        startColor = list[selectedTabIndex].start_color
        endColor = list[selectedTabIndex].end_color
        drawable = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(Color.parseColor(startColor), Color.parseColor(endColor))
        )
        drawable.cornerRadius = AppUtil.dp2px(0f).toFloat()
        iv_bg.background = drawable

        val adapter =
            TabFragmentPageAdapter(getFMManager(), fragments, 1)
        view_pager.adapter = adapter
        view_pager.currentItem = selectedTabIndex
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            @SuppressLint("Range")
            override fun onPageSelected(position: Int) {
                // Each page change rebuilds the gradient from that page's own colors, so the
                // background always matches the visible tier.
                startColor = list[position].start_color
                endColor = list[position].end_color
                drawable = GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    intArrayOf(Color.parseColor(startColor), Color.parseColor(endColor))
                )
                drawable.cornerRadius = AppUtil.dp2px(0f).toFloat()
                iv_bg.background = drawable
            }

        })
        // Tabs only exist after this call, so the custom views below must be applied afterwards;
        // tab i matches page i and title fragments[i].name.
        tl_title.setupWithViewPager(view_pager)

        for (i in 0 until tl_title.tabCount) {
            val tabAt = tl_title.getTabAt(i)
            if (tabAt != null) {
                val customView =
                    LayoutInflater.from(activity).inflate(2131560649, null)
                val textView = customView.findViewById<TextView>(R.id.tv_title)

                // The selected tab gets a different color, bold text and 18dp; every other tab
                // gets normal text and 16dp. The listener below keeps the same split when the
                // selection changes.
                textView.setTextColor(
                    resources.getColor(
                        if (i == selectedTabIndex)
                            2131099838
                        else
                            2131099822
                    )
                )
                textView.typeface = Typeface.defaultFromStyle(
                    if (i == selectedTabIndex)
                        Typeface.BOLD
                    else
                        Typeface.NORMAL
                )
                textView.text = fragments[i].name
                textView.setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP,
                    if (i == selectedTabIndex)
                        18.0f
                    else 16.0f
                )
                tabAt.customView = customView
            }
        }

        tl_title.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                val customView = tab.customView
                // A tab without a custom view is only reported to tracking and keeps its default
                // look.
                if (customView == null) {
                    SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab)
                    return
                }
                val textView = customView.findViewById<TextView>(R.id.tv_title)
                textView.setTextColor(resources.getColor(2131099838))
                textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f)
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab)
            }

            // Reverts the tab to the unselected color, normal weight and 16dp, mirroring
            // onTabSelected.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                val customView = tab.customView ?: return
                val textView = customView.findViewById<TextView>(R.id.tv_title)
                textView.setTextColor(resources.getColor(2131099822))
                textView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f)
            }

        })
    }

    fun initTopBar() {
        // Dark-content mode is switched off for the status bar.
        StatusBarUtil.setStatusBarColor(this, resources.getColor(2131100648))
        StatusBarUtil.setStatusBarLightMode(this, false)

        val statusBarHeight = StatusBarUtil.getStatusBarHeight()
        // Pushing the bar down by the status bar height keeps it from sitting under the status
        // bar.
        val layoutParams = top_bar.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = statusBarHeight
        top_bar.layoutParams = layoutParams

        top_bar.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f)
    }

    fun initData() {
        // The presenter is created here, so the holder actions and upDataDiamondCount do nothing
        // before this call, because presenter is still null.
        presenter = NoblePresenter(this).apply {
            loadNobleList(false)
        }
    }

    fun initView() {
        // Before the list arrives nobleListBean is null, so the route passed to the jump is null
        // as well.
        tv_help.setOnClickListener { view ->
            UnifyJumpHandler.INS.jump(activity, nobleListBean?.h5_help_route, false)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        // initTopBar only runs on API 23 and above; older devices keep the default status bar and
        // top bar layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initTopBar()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClickWXMinEvent(event: OnClickWXMinEvent) {
        // Closes the screen whenever an OnClickWXMinEvent is posted.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(2131560221)
        top_bar = findViewById(R.id.top_bar)
        tv_help = findViewById(R.id.tv_help)
        iv_bg = findViewById(R.id.iv_bg)
        view_pager = findViewById(R.id.view_pager)
        tl_title = findViewById(R.id.tl_title)
        // Paired with unregister in onDestroy; without it the Subscribe methods below would never
        // be called.
        EventBus.getDefault().register(this)
        // Read before initData so nobleId is set when the list response selects the starting tab;
        // a missing extra gives 0.
        nobleId = intent.getIntExtra("noble_id", 0)
        initView()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops the bus from keeping a reference to the destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun upDataDiamondCount(buyNobleSuccessEvent: BuyNobleSuccessEvent) {
        // After a purchase the list is loaded again with true, which is meant to refresh only the
        // member info in the existing pages.
        presenter?.loadNobleList(true)
    }

    override fun responseLiveNobleList(
        isSuccess: Boolean,
        data: LiveNobleListBean,
        isMyInfoOnly: Boolean
    ) {
        // isSuccess is not checked here; the bean is stored for the help route, and myNobleInfo is
        // set before initViewPager so newly built fragments get the current info.
        nobleListBean = data
        myNobleInfo = data.my_noble_info
        if (isMyInfoOnly) {
            // 仅更新myNobleInfo信息
            if (ValidationUtils.isCollectionNotEmpty(fragments)) {
                for (i in fragments.indices) {
                    fragments[i].updateMyNobleInfo(data.my_noble_info)
                }
            }
        } else {
            initViewPager(data.noble_list)
        }
    }

    override fun responseNobleRebateDiamond(
        isSuccess: Boolean,
        data: LiveNobleRebateDiamondBean
    ) {
        // A failed claim changes nothing; a successful one shows the claimed amount and pushes the
        // new info into every page.
        if (!isSuccess) return
        ToastUtil.showShortToast("领取${data.my_noble_info?.rebate_diamonds}钻石成功")
        if (ValidationUtils.isCollectionNotEmpty(fragments)) {
            for (i in fragments.indices) {
                fragments[i].updateMyNobleInfo(data.my_noble_info)
            }
        }
    }
}
