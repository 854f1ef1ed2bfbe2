/*
 * Shows the live-stream income sheet: a full-screen dialog fragment, pinned to the bottom, with a
 * summary card of three income rows and totals above a two-tab pager holding a rank page and a
 * gift-log page. onViewCreated looks up the views, builds the tabs, then creates the presenter and
 * requests the rank detail. The presenter answers through showIncomeRankDetail, which passes the
 * user list to the shared rankFragment, fills the card and keeps the toast text. The info icon
 * later shows that stored text in a confirm-only dialog. The presenter is detached both on dismiss
 * and when the view is destroyed.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import cn.galvivo.modules.live_trtc.bean.IncomeItem
import cn.galvivo.modules.live_trtc.bean.LiveIncomeBean
import cn.galvivo.modules.live_trtc.bean.LiveIncomeData
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.ui.fragment.LiveIncomeLogsFragment
import cn.galvivo.modules.live_trtc.ui.fragment.LiveIncomeRankFragment
import cn.galvivo.modules.short_film.adapter.TabFragmentPageAdapter
import cn.galvivo.modules.short_film.bean.FragmentItem
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ValidationUtils

import com.google.android.material.tabs.TabLayout
import cn.galvivo.R
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle

import app.live.ui.IncomeRankPresenter
import app.live.ui.IncomeRankView

/**
 * 收益对话框
 */
@SensorsDataFragmentTitle(title = "收益")
class LiveIncomeDialog : DialogFragment(), IncomeRankView {

    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null
    /**
     * Created only in loadIncomeData, so it is null until the view has been set up, and the detach
     * calls must tolerate that.
     */
    private var presenter: IncomeRankPresenter? = null

    private val tag : String = "LiveAnchorEarningsDialog"

    private var roomId = 0
    /**
     * Set from the detail response. It stays null until that response arrives, and showToastDialog
     * does nothing while it is empty.
     */
    private var toastText: String? = null

    // 收益榜单
    private var firstItemText: TextView? = null
    private var firstItemCoins: TextView? = null
    private var secondItemText: TextView? = null
    private var secondItemCoins: TextView? = null
    private var thirdItemText: TextView? = null
    private var thirdItemCoins: TextView? = null

    private var totalCoinsText: TextView? = null
    private var totalCoins: TextView? = null
    private var sendCountText: TextView? = null
    private var sendCount: TextView? = null

    /**
     * Created with the dialog and shared: setupTabs puts it on page 0 and showIncomeRankDetail
     * pushes the user list into it, so both must use this same instance.
     */
    private var rankFragment = LiveIncomeRankFragment()

    /**
     * Sent as the third argument of the rank detail request.
     */
    private val pageSize: Int = 20

    override fun showIncomeRankList(
        success: Boolean,
        data: LiveIncomeBean,
        msg: String?
    ) {
    }

    /**
     * Applies the detail response: the user list goes to the rank tab, the summary card is filled
     * only when income_data is present, and the toast text is stored for the info icon. A null
     * income_data leaves the card showing what it already had.
     */
    override fun showIncomeRankDetail(
        success: Boolean,
        data: LiveIncomeBean,
        msg: String?
    ) {
        rankFragment.setUsers(data.user_list)
        // 收益
        val incomeData = data.income_data
        if (incomeData != null) {
            bindIncomeData(incomeData)
        }

        this.toastText = data.toast_text
    }

    /**
     * Detaches the presenter after the dialog closes. onDestroyView also detaches it when the view
     * is torn down without going through this method.
     */
    override fun dismiss() {
        super.dismiss()
        presenter?.detachView()
    }

    override fun onDestroyView() {
        presenter?.detachView()
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses a full-screen theme with no title bar. onViewCreated then pins the window to the
        // bottom and makes its background transparent, so the layout itself draws the visible
        // sheet.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_live_income, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.setBackgroundDrawable(
            ColorDrawable(resources.getColor(R.color.background_transparent))
        )
        dialog?.window?.setWindowAnimations(R.style.DialogAnimationBottomToTop)
        dialog?.setCanceledOnTouchOutside(true)

        firstItemText = view.findViewById<TextView>(R.id.first_item_text)
        firstItemCoins = view.findViewById<TextView>(R.id.first_item_coins)

        secondItemText = view.findViewById<TextView>(R.id.second_item_text)
        secondItemCoins = view.findViewById<TextView>(R.id.second_item_coins)

        thirdItemText = view.findViewById<TextView>(R.id.third_item_text)
        thirdItemCoins = view.findViewById<TextView>(R.id.third_item_coins)

        totalCoinsText = view.findViewById<TextView>(R.id.total_coins_text)
        totalCoins = view.findViewById<TextView>(R.id.total_coins)

        sendCountText = view.findViewById<TextView>(R.id.send_count_text)
        sendCount = view.findViewById<TextView>(R.id.send_count)

        // 点击外部区域关闭
        val topAreaView = view.findViewById<FrameLayout>(R.id.fl_root)
        // Clicking the root frame closes the dialog.
        topAreaView.setOnClickListener {
            this.dismiss()
        }
        val coinsAreaView = view.findViewById<ConstraintLayout>(R.id.coins_area)
        // The empty listener makes the coins card consume its own clicks, so taps on the card do
        // not fall through to the root frame and close the dialog.
        coinsAreaView.setOnClickListener {
            // 空事件处理
        }

        val toastIconView = view.findViewById<ImageView>(R.id.toast_icon)
        // Opens the toast text dialog. See showToastDialog for the cases where it does nothing.
        toastIconView.setOnClickListener {
            showToastDialog()
        }
        this.viewPager = view.findViewById<ViewPager>(R.id.view_pager)
        this.tabLayout = view.findViewById<TabLayout>(R.id.tab_layout)

        // setupTabs needs the pager and tab strip that were just looked up, and it must run before
        // the request below, because the response writes into rankFragment.
        setupTabs()
        this.loadIncomeData()
    }

    /**
     * Creates the presenter bound to this view and requests the rank detail. The first argument is
     * the cached live parameter's room_id, or 0 when no live parameter is cached.
     */
    private fun loadIncomeData() {
        this.presenter = IncomeRankPresenter(this)
        val liveParamBean = LiveUserInfoCache.instance.liveParam
        this.presenter?.loadIncomeRankDetail(liveParamBean?.room_id ?: 0, this.roomId, this.pageSize)
    }

    /**
     * Builds the rank and gift-log pages and wires them to the pager and tab strip. It then
     * replaces each tab with a custom title view whose style follows the selection.
     */
    private fun setupTabs() {
        val fragments: MutableList<Fragment> =
            ArrayList<Fragment>()
        val titles: MutableList<FragmentItem> =
            ArrayList<FragmentItem>(2)
        val logsFragment = LiveIncomeLogsFragment()

        fragments.add(rankFragment)
        fragments.add(logsFragment)
        titles.add(FragmentItem(rankFragment, "本场收益"))
        titles.add(FragmentItem(logsFragment, "礼物记录"))

        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT is passed through; under FragmentPagerAdapter it
        // resumes only the visible page's fragment.
        val adapter = TabFragmentPageAdapter(
            childFragmentManager,
            titles, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        )

        viewPager?.adapter = adapter
        viewPager?.setCurrentItem(0)
        // Page changes are only logged. Title styling is handled by the tab listener further down.
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {
                // 空实现
            }

            @SuppressLint("Range")
            override fun onPageSelected(position: Int) {
                LogUtil.log(
                    this@LiveIncomeDialog.tag,
                    "onPageSelected, position = $position"
                )
            }

            override fun onPageScrollStateChanged(i: Int) {
                // 空实现
            }
        })


        // setupWithViewPager rebuilds the tabs from the adapter, so the custom tab views must be
        // set after this call or they would be discarded.
        this.tabLayout?.setupWithViewPager(this.viewPager)

        val tabCount: Int = this.tabLayout?.getTabCount() ?: 0
        // Tab i is taken to match titles[i]. Tab 0 starts bold in black_40 and the other tabs
        // start normal in tab_text_color_normal, matching setCurrentItem(0), because the selection
        // listener is added only after this loop.
        for (i in 0 until tabCount) {
            val customTab: TabLayout.Tab? = this.tabLayout?.getTabAt(i)
            if (customTab != null) {
                val tabItemView: View = LayoutInflater.from(context)
                    .inflate(R.layout.layout_live_page_item_tab, null)

                val tv: TextView = tabItemView.findViewById<TextView>(R.id.tv_title)
                tv.setTextColor(
                    if (i == 0) this.resources.getColor(R.color.black_40) else this.resources.getColor(
                        R.color.tab_text_color_normal
                    )
                )
                val tp: Typeface? = Typeface.defaultFromStyle(
                    if (i == 0) Typeface.BOLD else Typeface.NORMAL
                )
                tv.typeface = (tp)
                tv.text = titles.get(i).name
                customTab.customView = (tabItemView)
            }
        }

        // Keeps the styling in step with the selection: the newly selected title turns bold in
        // black_40, and the one left behind turns normal in tab_text_color_normal. Tabs without a
        // custom view are skipped.
        this.tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val customView = tab.customView
                if (customView == null) {
                    return
                }

                val tv: TextView = customView.findViewById<TextView>(R.id.tv_title)
                tv.setTextColor(this@LiveIncomeDialog.resources.getColor(R.color.black_40))

                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val customView = tab.customView
                if (customView == null) {
                    return
                }

                val tv: TextView = customView.findViewById<TextView>(R.id.tv_title)
                tv.setTextColor(this@LiveIncomeDialog.resources.getColor(R.color.tab_text_color_normal))
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                // 空实现
            }
        })
    }

    /**
     * The three rows are filled only when income_item_list has exactly three entries. With two
     * entries, for example, the rows keep whatever they already showed. The totals and the send
     * count are always written.
     */
    private fun bindIncomeData(intput: LiveIncomeData) {
        val incomeItemList: List<IncomeItem>? = intput.income_item_list
        if (
            ValidationUtils.isCollectionNotEmpty(incomeItemList)
            && incomeItemList?.size == 3
        ){
            this@LiveIncomeDialog.firstItemText?.setText(incomeItemList.get(0).text)
            this@LiveIncomeDialog.firstItemCoins?.setText(incomeItemList.get(0).coins)

            this@LiveIncomeDialog.secondItemText?.setText(incomeItemList.get(1).text)
            this@LiveIncomeDialog.secondItemCoins?.setText(incomeItemList.get(1).coins)

            this@LiveIncomeDialog.thirdItemText?.setText(incomeItemList.get(2).text)
            this@LiveIncomeDialog.thirdItemCoins?.setText(incomeItemList.get(2).coins)
        }
        this@LiveIncomeDialog.totalCoinsText?.setText(intput.total_coins_text)
        this@LiveIncomeDialog.totalCoins?.setText(intput.total_coins)

        this@LiveIncomeDialog.sendCountText?.setText(intput.send_count_text)
        this@LiveIncomeDialog.sendCount?.setText(intput.send_count)
    }

    /**
     * Returns early when the fragment has no context, or when no toast text has been received or
     * it is empty. Otherwise it shows a confirm-only CommonDialog whose listener closes it.
     */
    private fun showToastDialog() {
        val context: Context? = getContext()
        if (context == null) {
            return
        }
        if (ValidationUtils.isStringEmpty(this.toastText)) {
            return
        }

        val dialog = CommonDialog(context, R.style.boost_dialog)
        // Only the confirm button can close it: outside taps are ignored and the cancel button is
        // hidden.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setTitleVisible(false)
        dialog.setMessage(this.toastText)
        dialog.setConfirmText(context.getString(R.string.confirm))
        dialog.setConfirmTextColor(ContextCompat.getColor(context, R.color.red_color))
        dialog.setCancelVisible(false)
        dialog.setListener(LiveIncomeDialogDismissListener(dialog))
        AppUtil.safeShow(dialog)
    }
}
