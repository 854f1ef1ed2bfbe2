/*
 * Hosts two ranking fragments in a ViewPager under a MagicIndicator tab strip, and restyles the
 * footer, status bar and left arrow when those fragments report tab or progress changes.
 * initAfterStatusBar does all the setup in one pass: it binds views, builds both fragments with
 * their listeners, fills the fragments and titles lists, then wires the pager adapter, the tab
 * navigator and a page-change listener. The currentPageIndex field is written by page selection
 * and read by showConfirmDialog to pick which rule dialog to build. The presenter callbacks and
 * initData have no body.
 */
package cn.galvivo.modules.main.ui.activity

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import contract.ThemeView
import contract.ThemeContract

import app.create.presenter.ThemePresenter
import cn.galvivo.utilcode.util.StatusBarUtil

import cn.galvivo.evvivo.ui.dialog.CustomDialog
import cn.galvivo.modules.main.model.bean.CommunityBean
import cn.galvivo.modules.main.ui.adapter.TalentPagerAdapter
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.modules.main.ui.fragment.GroupCommunityTalentFragment
import cn.galvivo.modules.main.ui.fragment.GroupTalentFragment
import cn.galvivo.mvp.base.BaseVpActivity
import cn.galvivo.utilcode.util.DensityUtils

import cn.galvivo.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import material.album.ProgressListener
import material.album.TabSelectListener

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

import org.jetbrains.anko.textColor

import helper.ViewPagerHelper

import view.pager.CarouselAdapter
import view.pager.PageChangeListener
import view.pager.PageScrollListener

class CommunityTalentActivity : BaseVpActivity<ThemeContract>(), ThemeView {

    /**
     * Kept as fields so the page-change listener can call resetTabs or selectWeekTab on the same
     * instances that were handed to the pager adapter.
     */
    private var talentFragment: GroupTalentFragment? = null
    private var communityFragment: GroupCommunityTalentFragment? = null
    /**
     * Holds 0 or 1 and changes only in onPageSelected; it starts at 0 to match the pager's first
     * page before any selection event arrives.
     */
    private var currentPageIndex = 0
    /**
     * Each view field is assigned by findViewById at the top of initAfterStatusBar; reading one
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var cl_footer: ConstraintLayout
    lateinit var iv_back: ImageView
    lateinit var iv_left: ImageView
    lateinit var view_pager: ViewPager
    lateinit var tab_box: MagicIndicator
    lateinit var tv_group_rule: TextView

    /**
     * Order must match fragments: titles[0] labels talentFragment and titles[1] labels
     * communityFragment.
     */
    private var titles: ArrayList<String> = ArrayList()
    private val fragments: MutableList<BaseFragment> = ArrayList()

    /**
     * Exposes the same backing list as a read-only type, so later adds to fragments show through
     * it.
     */
    val fragmentList: List<BaseFragment>
        get() = fragments

    override val layoutRes: Int
        get() = R.layout.activity_community_talent

    /**
     * Views must be bound first, because the listeners created below capture cl_footer, iv_left
     * and view_pager.
     */
    override fun initAfterStatusBar() {
        cl_footer = findViewById(R.id.cl_footer)
        iv_back = findViewById(R.id.iv_back)
        iv_left = findViewById(R.id.iv_left)
        view_pager = findViewById(R.id.view_pager)
        tab_box = findViewById(R.id.tab_box)
        tv_group_rule = findViewById(R.id.tv_group_rule)

        iv_back.setOnClickListener { v ->
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }

        // Position 0 applies the first footer background, status bar color and arrow; every other
        // position applies the alternate set. When this fires is decided by GroupTalentFragment.
        talentFragment = GroupTalentFragment().apply {
            setTabListener(object : TabSelectListener {
                override fun onTabSelected(pos: Int) {
                    if(pos == 0){
                        cl_footer.setBackgroundResource(R.drawable.bg_bottom_btn)
                        StatusBarUtil.setStatusBarColor(this@CommunityTalentActivity, Color.parseColor("#4232ec"))
                        iv_left.setImageResource(R.drawable.arrow_left_white)
                    }else{
                        cl_footer.setBackgroundResource(R.drawable.bg_bottom_btn_red)
                        StatusBarUtil.setStatusBarColor(this@CommunityTalentActivity, Color.parseColor("#E8272E"))
                        iv_left.setImageResource(R.drawable.arrow_left_red)
                    }
                }
            })
        }
        // Only a progress of exactly 0 selects the first style, and any other value, negative
        // included, selects the alternate one; unlike the talent listener, this one leaves iv_left
        // untouched.
        communityFragment = GroupCommunityTalentFragment().apply {
            setTabListener(object : ProgressListener {
                override fun onProgress(mProgress: Int) {
                    if(mProgress == 0){
                        cl_footer.setBackgroundResource(R.drawable.bg_bottom_btn)
                        StatusBarUtil.setStatusBarColor(this@CommunityTalentActivity, Color.parseColor("#4232ec"))
                    }else{
                        cl_footer.setBackgroundResource(R.drawable.bg_bottom_btn_red)
                        StatusBarUtil.setStatusBarColor(this@CommunityTalentActivity, Color.parseColor("#E8272E"))
                    }
                }
            })
        }
        // Both fragments were assigned just above, so the non-null assertions hold; add order
        // fixes page indices, talent at 0 and community at 1.
        fragments.add(talentFragment!!)
        fragments.add(communityFragment!!)
        // Uses the same color as the position-0 branches, so the first page starts in the style
        // its listener would apply.
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#4232ec"))
        // The adapter receives the same list object, so the pager shows exactly these two
        // fragments in this order.
        val talentPagerAdapter = TalentPagerAdapter(supportFragmentManager, fragments)
        view_pager.adapter = talentPagerAdapter
        titles.add("群组榜")
        titles.add("达人榜")
        run {
            val pageAdapter = object : CarouselAdapter() {

                // The tab count comes from titles (2), which must equal the fragment count (2) or
                // tabs and pages fall out of step.
                override fun getCount(): Int {
                    return titles.size
                }

                // With MODE_EXACTLY the line under the selected tab keeps the fixed lineWidth,
                // 30dp wide by 2dp high, instead of following the title width.
                override fun createPageListener(context: Context): PageChangeListener {
                    val indicator = LinePagerIndicator(context)
                    indicator.mode = LinePagerIndicator.MODE_EXACTLY
                    indicator.lineHeight = DensityUtils.dpToPx(2f).toFloat()
                    indicator.lineWidth = DensityUtils.dpToPx(30f).toFloat()
                    indicator.setColors(ContextCompat.getColor(context, R.color.black_2e34))
                    return indicator

                }

                // Called once per tab index; a click on the title switches the pager to that
                // index, and the tab is then restyled through the listener below.
                override fun createScrollCallback(context: Context, index: Int): PageScrollListener {
                    val commonPagerTitleView = CommonPagerTitleView(context)
                    commonPagerTitleView.setContentView(R.layout.title_tab)
                    var title_tab = commonPagerTitleView.findViewById<TextView>(R.id.tv_title)
                    title_tab.text = titles[index]
                    title_tab.setOnClickListener {
                            view_pager.currentItem = index
                            SensorsDataAutoTrackHelper.trackViewOnClick(it)
                        }


                    // The selected title grows to 24sp bold and the others drop to 18sp normal, in
                    // the same color; onLeave and onEnter are empty, so the size changes in one
                    // step instead of during the swipe.
                    commonPagerTitleView.setOnPagerTitleChangeListener(object : CommonPagerTitleView.OnPagerTitleChangeListener {
                        override fun onLeave(
                            index: Int,
                            totalCount: Int,
                            percent: Float,
                            leftToRight: Boolean
                        ) {

                        }

                        override fun onDeselected(
                            index: Int,
                            totalCount: Int
                        ) { //普通一般情况
                            title_tab.textColor = ContextCompat.getColor(context, R.color.black_2e34)
                            title_tab.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                            title_tab.textSize = 18f
                        }

                        override fun onSelected(
                            index: Int,
                            totalCount: Int
                        ) {
                            title_tab.textColor = ContextCompat.getColor(context, R.color.black_2e34)
                            title_tab.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                            //加粗状态
                            title_tab.textSize = 24f

                        }

                        override fun onEnter(
                            index: Int,
                            totalCount: Int,
                            percent: Float,
                            leftToRight: Boolean
                        ) {
                        }
                    })
                    return commonPagerTitleView
                }
            }
            // Adjust mode shares the width between the two tabs instead of letting the strip
            // scroll.
            val commonNavigator = CommonNavigator(this)
            commonNavigator.setAdapter(pageAdapter)
            //设置为等分模式
            commonNavigator.setAdjustMode(true)
            tab_box.navigator = commonNavigator
            ViewPagerHelper.bind(tab_box, view_pager)
        }
        // Added after the navigator is bound, as a second listener on the pager, so tab restyling
        // and this page logic both react to page changes.
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {

                // Any position other than 0 is treated as page 1: iv_left is hidden there and the
                // community fragment is moved to its week tab, while returning to page 0 shows the
                // arrow and resets the talent tabs.
                if (position == 0) {
                    currentPageIndex = 0
                    iv_left.visibility = View.VISIBLE
                    talentFragment?.resetTabs()
                } else {
                    iv_left.visibility = View.GONE  //隐藏
                    currentPageIndex = 1
                    communityFragment?.selectWeekTab()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        //弹框
        tv_group_rule.setOnClickListener { v ->
            showConfirmDialog()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }

    }

    /**
     * The presenter gets this activity as its view, which is why the class implements ThemeView.
     */
    override fun getPresenter(): ThemeContract = ThemePresenter(this)

    override fun showTalentData(data: CommunityBean) {

    }

    override fun showFailView() {

    }


    override fun initData() {

    }

    /*显示确认窗口*/
    fun showConfirmDialog() {
        // The layout and the id of its confirm button depend on the current page: tv_know on page
        // 0 and tv_know2 on page 1.
        var dialog: CustomDialog
        if(currentPageIndex == 0){
            dialog = CustomDialog(this, R.layout.dialog_layout, R.style.default_customized_dialog_style, -2, -2, 17, 0)
            var tv_know = dialog.findViewById<TextView>(R.id.tv_know)
            // The click handler closes the same dialog instance that was built in this branch.
            tv_know.setOnClickListener {
                dialog.dismiss()
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }else{
            dialog = CustomDialog(this, R.layout.dialog_talent_layout, R.style.default_customized_dialog_style, -2, -2, 17, 0)
            var tv_know = dialog.findViewById<TextView>(R.id.tv_know2)
            tv_know.setOnClickListener {
                dialog.dismiss()
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }

        //设置点击外部和返回键均不可取消对话框
        dialog.setCancelable(false)
        // Because the dialog cannot be cancelled, the confirm button's click handler is the only
        // way to close it.
        dialog.show()
    }

}
