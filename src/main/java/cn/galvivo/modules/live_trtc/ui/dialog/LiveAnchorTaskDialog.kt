/*
 * Hosts a full-screen bottom dialog with two LiveAnchorTaskFragment pages in a ViewPager linked to
 * a TabLayout: today's tasks (type 0) and this week's tasks (type 1). After the views are bound,
 * initTabs builds the pages and the tab styling, and initPresenter then starts
 * AnchorTaskPresenter.loadAnchorTask. Its onAnchorTaskLoaded callback fills only the today page
 * and stores the explanation text that showExplain later passes to LiveAnchorTaskExplainDialog.
 * onDestroy detaches the presenter's view.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager

import cn.galvivo.modules.live_trtc.bean.LiveAnchorTaskBean
import cn.galvivo.modules.live_trtc.ui.fragment.LiveAnchorTaskFragment
import cn.galvivo.modules.short_film.adapter.TabFragmentPageAdapter
import cn.galvivo.modules.short_film.bean.FragmentItem
import cn.galvivo.util.ClickUtil
import cn.galvivo.util.LogUtil

import com.google.android.material.tabs.TabLayout
import cn.galvivo.R
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle

import app.live.ui.AnchorTaskPresenter
import app.live.ui.AnchorTaskView

@SensorsDataFragmentTitle(title = "主播任务")
class LiveAnchorTaskDialog : DialogFragment(), AnchorTaskView {
    var viewPager: ViewPager? = null
    var tabLayout: TabLayout? = null
    var presenter: AnchorTaskPresenter? = null

    private val tag = "LiveAnchorTaskDialog"

    /**
     * Created eagerly, so onAnchorTaskLoaded can reach it without looking it up in the pager.
     */
    val todayFragment = LiveAnchorTaskFragment()

    /**
     * Empty until the task data arrives, so tapping the explain link before then opens the explain
     * dialog with empty text.
     */
    var explanation: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is created, which is why it is called in
        // onCreate and not in onViewCreated.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(2131559047, container, false)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(resources.getColor(2131100648)))
        dialog?.window?.setWindowAnimations(2131951902)
        dialog?.setCanceledOnTouchOutside(true)
        // Any tap that reaches the root frame dismisses the dialog.
        view.findViewById<FrameLayout>(R.id.fl_root).setOnClickListener { view -> dismiss() }

        view.findViewById<TextView>(R.id.tv_explain).setOnClickListener { view ->
            if (!ClickUtil.isFastClick()) {
                showExplain()
            }
        }

        viewPager = view.findViewById(R.id.view_pager)

        tabLayout = view.findViewById(R.id.tab_layout)
        // initTabs runs before initPresenter, so todayFragment is already in the pager when
        // results arrive.
        initTabs()
        initPresenter()
    }

    fun initPresenter() {
        presenter = AnchorTaskPresenter(this)
        presenter!!.loadAnchorTask()
    }

    fun initTabs() {
        val todayTaskFragment = todayFragment
        todayTaskFragment.setTaskType(0);
        val weekTaskFragment = LiveAnchorTaskFragment()
        weekTaskFragment.setTaskType(1);
        val viewPagerFragmentList: MutableList<LiveAnchorTaskFragment> = ArrayList()
        viewPagerFragmentList.add(todayTaskFragment)
        viewPagerFragmentList.add(weekTaskFragment)
        val viewPagerTitleList: MutableList<FragmentItem> = ArrayList(2)
        viewPagerTitleList.add(FragmentItem(todayTaskFragment, "今日任务情况"))
        viewPagerTitleList.add(FragmentItem(weekTaskFragment, "本周任务情况"))
        // Using the child fragment manager ties both pages to this dialog's lifecycle.
        val viewPagerAdapter = TabFragmentPageAdapter(childFragmentManager, viewPagerTitleList, 1)
        viewPager?.adapter = viewPagerAdapter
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
        // This must follow setting the adapter, because setupWithViewPager creates one tab per
        // page, and the loop below then replaces each tab's view with a custom title.
        tabLayout?.setupWithViewPager(viewPager)
        for (i in 0 until (tabLayout?.tabCount ?: 0)) {
            val tab: TabLayout.Tab? = tabLayout?.getTabAt(i)
            if (tab != null) {
                val inflater = LayoutInflater.from(context)
                val tabItem = inflater.inflate(2131560648, null)
                val tvTitle = tabItem.findViewById<TextView>(R.id.tv_title)
                // Tab 0 starts in the selected style (bold, first colour) because currentItem is
                // 0, and the listener below moves that style to whichever tab is selected. Titles
                // come from viewPagerTitleList[i], which is in the same order as the pages.
                tvTitle.setTextColor(if (i == 0) resources.getColor(2131099840) else resources.getColor(2131099802))
                tvTitle.setTypeface(Typeface.defaultFromStyle(if (i == 0) Typeface.BOLD else Typeface.NORMAL))
                tvTitle.text = viewPagerTitleList[i].name
                tab.customView = tabItem
            }
        }
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val customView = tab.customView
                // Tabs without a custom view keep their default look.
                if (customView == null) {
                    return
                }
                val tvTitle = customView.findViewById<TextView>(R.id.tv_title)
                tvTitle.setTextColor(resources.getColor(2131099840))
                tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val customView = tab.customView
                if (customView == null) {
                    return
                }
                val tvTitle = customView.findViewById<TextView>(R.id.tv_title)
                tvTitle.setTextColor(resources.getColor(2131099802))
                tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    fun showExplain() {
        // Nothing opens if the fragment has no context. The text passed is whatever explanation
        // holds at the moment of the tap.
        context?.let { LiveAnchorTaskExplainDialog(it, explanation).show() }
    }

    override fun onAnchorTaskLoaded(success: Boolean, bean: LiveAnchorTaskBean, message: String?) {
        // Only the today page receives the loaded data here; the week page gets nothing from this
        // callback.
        todayFragment.showTaskData(bean)
        explanation = bean.explanation_text
    }
}
