/*
 * Shows two ranking child fragments in one container and switches between them with two tab
 * labels. onViewCreated finds the views, wires the tab clicks and builds the fragment list with
 * the first entry as current. onActivityCreated then adds both children hidden and shows only the
 * current one, so setupFragments must run before addFragmentsToContainer. Each tab click hides the
 * shown child, shows the chosen one, and restyles both labels, the indicator bar, the date text
 * and the arrow. It then reports the position to the registered TabSelectListener; resetTabs
 * applies the same state as a click on the first tab.
 */
package cn.galvivo.modules.main.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import cn.galvivo.R
import cn.galvivo.application.MyApplication

import material.album.TabSelectListener
import material.album.TitleCallback

/**
 * Annotation from the Sensors Analytics SDK that attaches the title 排行 to this fragment.
 */
@com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle(title="排行")
class GroupTalentFragment : BaseFragment() {
    private var excellentFragment: ExcellentGroupFragment? = null
    private var perfectMemberFragment: PerfectMemberFragment? = null
    private var excellentTab: TextView? = null
    private var perfectTab: TextView? = null
    private var fragmentContainer: FrameLayout? = null
    private var timeText: TextView? = null
    private var arrowIcon: ImageView? = null
    private var indicatorBar: LinearLayout? = null

    /**
     * Set through setTabListener and told position 0 or 1 after each tab change.
     */
    private var tabListener: TabSelectListener? = null
    /**
     * The child now shown. It is null until setupFragments runs, and switchTab asserts it is
     * non-null.
     */
    private var currentFragment: Fragment? = null
    /**
     * Index 0 holds the ExcellentGroupFragment and index 1 the PerfectMemberFragment. switchTab
     * and the click handlers address children by these positions.
     */
    private val fragments = mutableListOf<Fragment>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_group_talent_excellent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 初始化视图
        excellentTab = view.findViewById(R.id.tv_excellent)
        perfectTab = view.findViewById(R.id.tv_perfect)
        fragmentContainer = view.findViewById(R.id.fl_container)
        timeText = view.findViewById(R.id.tv_time)
        arrowIcon = view.findViewById(R.id.iv_arrow)
        indicatorBar = view.findViewById(R.id.ll_indicator)

        // 设置点击事件
        bindTabClicks()

        // Fills the list here so it already holds both children when onActivityCreated commits
        // them to the container.
        setupFragments()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated, so the list and currentFragment are set by the time the
        // children are added.
        addFragmentsToContainer()
    }


    /***
     * 将所有的fragment加入到container容器
     */
    private fun addFragmentsToContainer() {
        // Without an attached activity no transaction is started and nothing is added.
        activity ?: return
        val fragmentManager = childFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // Every child is added hidden, and only currentFragment is shown after the loop, so one
        // child is visible once the transaction is applied.
        for (fragment in fragments) {
            // The tag is the simple class name, so there is one child per class in the child
            // manager. An existing child with that tag is removed first so a second copy does not
            // stack in the container.
            val tag = fragment.javaClass.simpleName
            val oldFragment = fragmentManager.findFragmentByTag(tag)
            if (oldFragment != null) {
                transaction.remove(oldFragment)
            }
            transaction.add(R.id.fl_container, fragment, tag)
                .hide(fragment)
        }

        currentFragment?.let {
            transaction.show(it)
        }
        // commitAllowingStateLoss lets the commit go through even after state has been saved, at
        // the cost that this transaction may not be restored later.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Swaps visibility in one transaction: it hides currentFragment, shows fragments[position] and
     * then records that child as current. position must be 0 or 1, and setupFragments must have
     * run first because currentFragment is asserted non-null.
     */
    private fun switchTab(position: Int) {
        activity ?: return
        val fragmentManager = childFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // 先隐藏当前显示的Fragment
        transaction.hide(currentFragment!!)
        // 显示选中的Fragment
        transaction.show(fragments[position])
        // 提交事务
        transaction.commitAllowingStateLoss()
        // 更新当前显示的Fragment
        currentFragment = fragments[position]
    }

    private fun setupFragments() {
        // 创建Fragment实例
        excellentFragment = ExcellentGroupFragment.newInstance()
        perfectMemberFragment = PerfectMemberFragment.newInstance()
        // Forwards each title from PerfectMemberFragment to timeText, which is visible only while
        // the second tab is selected.
        val dateListener: TitleCallback = object : TitleCallback {
            override fun onTitleChanged(date: String?) {
                timeText?.text = date
            }
        }
        perfectMemberFragment?.setDateListener(dateListener)
        // 添加到列表
        fragments.clear()
        // The list is cleared just before, so a recreated view does not grow it past two entries
        // and shift the positions.
        fragments.add(excellentFragment!!)
        fragments.add(perfectMemberFragment!!)
        // 设置默认显示的Fragment
        currentFragment = fragments[0]
    }

    /**
     * Returns to the first tab from outside, with the same switch, styling and listener call as a
     * click on excellentTab. timeText is hidden and the arrow is set to icon_shouqi.
     */
    fun resetTabs() {
        switchTab(0)
        excellentTab?.setTextColor(
            ContextCompat.getColor(
                MyApplication.getAppContext(),
                R.color.color_151515
            )
        )
        excellentTab?.setBackgroundResource(R.drawable.rounded_top_left_right_border_background)
        perfectTab?.setBackgroundResource(R.drawable.time_round_backgroud_with_left_radius)
        perfectTab?.setTextColor(
            ContextCompat.getColor(
                MyApplication.getAppContext(),
                R.color.color_999999
            )
        )
        tabListener?.onTabSelected(0)
        indicatorBar?.setBackgroundResource(R.drawable.time_round_backgroud_with_left_radius)
        // 隐藏时间
        timeText?.visibility = View.GONE
        // 变成上箭头
        arrowIcon?.setImageDrawable(resources.getDrawable(R.drawable.icon_shouqi, null))
    }

    /**
     * Each handler switches the child first and then restyles. The selected label gets the rounded
     * top border background, and the other gets a time_round background. The indicator bar,
     * timeText visibility and the arrow follow the selected tab.
     */
    private fun bindTabClicks() {
        excellentTab?.setOnClickListener {
            switchTab(0)
            // 好圈优秀
            this.excellentTab?.setTextColor(
                ContextCompat.getColor(
                    MyApplication.getAppContext(),
                    R.color.color_151515
                )
            )
            this.excellentTab?.setBackgroundResource(R.drawable.rounded_top_left_right_border_background)
            // 好圈人才
            this.perfectTab?.setBackgroundResource(R.drawable.time_round_backgroud_with_left_radius)
            this.perfectTab?.setTextColor(
                ContextCompat.getColor(
                    MyApplication.getAppContext(),
                    R.color.color_999999
                )
            )
            this.tabListener?.onTabSelected(0)
            indicatorBar?.setBackgroundResource(R.drawable.time_round_backgroud_with_left_radius)
            // 隐藏时间
            timeText?.visibility = View.GONE
            // 变成上箭头
            arrowIcon?.setImageDrawable(resources.getDrawable(R.drawable.icon_shouqi, null))
        }

        perfectTab?.setOnClickListener {
            // The second tab is the only state with timeText shown, since its date comes from
            // PerfectMemberFragment.
            switchTab(1)
            // 好圈人才
            this.perfectTab?.setBackgroundResource(R.drawable.rounded_top_left_right_border_background)
            this.perfectTab?.setTextColor(
                ContextCompat.getColor(
                    MyApplication.getAppContext(),
                    R.color.color_32323C
                )
            )
            // 好圈优秀
            this.excellentTab?.setBackgroundResource(R.drawable.time_round_backgroud)
            this.excellentTab?.setTextColor(
                ContextCompat.getColor(
                    MyApplication.getAppContext(),
                    R.color.color_999999
                )
            )
            this.tabListener?.onTabSelected(1)
            indicatorBar?.setBackgroundResource(R.drawable.time_round_backgroud)
            // 显示时间
            timeText?.visibility = View.VISIBLE
            // 变成下箭头
            arrowIcon?.setImageDrawable(resources.getDrawable(R.drawable.icon_arrow, null))
        }
    }

    /**
     * Replaces any earlier listener. Only tab changes made after this call are reported.
     */
    fun setTabListener(listener: TabSelectListener) {
        this.tabListener = listener
    }
}
