/*
 * Shows a bottom-anchored dialog fragment with one pager page per privilege item and a tab strip
 * of their names. The list and the starting index travel through the fragment arguments as a JSON
 * string and an int. They are read back in onCreate and used by setupTabs once onViewCreated has
 * found the close button, pager and tab layout. Each tab title is a custom view whose color and
 * weight are set once for the starting index, then toggled by a tab-selected listener as the user
 * switches pages.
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
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.util2.JsonUtils
import cn.galvivo.modules.live_trtc.bean.PrivilegeItem
import cn.galvivo.modules.live_trtc.ui.fragment.LiveNoblePrivilegeInfoFragment
import cn.galvivo.modules.short_film.adapter.TabFragmentPageAdapter
import cn.galvivo.modules.short_film.bean.FragmentItem
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import com.google.android.material.tabs.TabLayout
import cn.galvivo.R

class LiveNoblePrivilegeInfoDialog() : DialogFragment() {

    /**
     * Filled from the arguments in onCreate; setupTabs builds one page per entry and builds
     * nothing when it is empty.
     */
    private var privileges: List<PrivilegeItem> = emptyList()
    /**
     * Sets the starting page and the one tab title drawn highlighted before any selection event
     * happens.
     */
    private var selectedIndex = 0

    /** The privileges and the selected one go in the arguments, so a recreated dialog shows them again. */
    constructor(context: Context, privileges: List<PrivilegeItem>, selectedIndex: Int) : this() {
        arguments = Bundle().apply {
            putString("key_privileges", JsonUtils.toJson2(privileges))
            putInt("key_selected_index", selectedIndex)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        privileges = JsonUtils.parseList(arguments?.getString("key_privileges"), PrivilegeItem::class.java)
        // getInt returns 0 for a missing key, and the elvis covers a dialog that has no arguments
        // at all.
        selectedIndex = arguments?.getInt("key_selected_index") ?: 0

        // setStyle only takes effect before the dialog is created, which happens after onCreate,
        // so the fullscreen theme is applied here.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(2131559079, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Window settings apply only when the fragment is shown as a dialog; the content sits at
        // the bottom and a touch outside it cancels the dialog.
        dialog?.let {

            it.window?.setGravity(Gravity.BOTTOM)
            it.window?.setBackgroundDrawable(ColorDrawable(resources.getColor(2131100648)))
            it.window?.setWindowAnimations(2131951902)
            it.setCanceledOnTouchOutside(true)
        }

        ivClose = view.findViewById(R.id.iv_close)

        viewPager = view.findViewById(R.id.view_pager)

        tlTitle = view.findViewById(R.id.tl_title)

        // Clicks on the root frame that no child view handles also dismiss the dialog.
        view.findViewById<FrameLayout>(R.id.fl_root).setOnClickListener {
            dismiss()
        }

        // Must run after the three views above are assigned, since setupTabs uses the pager and
        // the lateinit tab layout.
        bindListeners()

    }

    private val logTag = "LiveNoblePrivilegeInfoD---"

    private var ivClose: ImageView? = null

    private var viewPager: ViewPager? = null

    private lateinit var tlTitle: TabLayout

    private fun bindListeners() {
        ivClose?.setOnClickListener {
            dismiss()
        }

        setupTabs()
    }

    private fun setupTabs() {
        // With an empty list, a short toast is shown and the pager is left without an adapter.
        if (ValidationUtils.isCollectionEmpty(privileges)) {
            ToastUtils2.showShortToast("数据为空，请稍后重试")
            return
        }
        val fFragments = mutableListOf<LiveNoblePrivilegeInfoFragment>()
        // Each privilege becomes one fragment plus its name, so index i in privileges,
        // fragmentList and the tabs always refers to the same item.
        val fragmentList = ArrayList<FragmentItem>(privileges.size).apply {
            privileges.forEachIndexed { index, privilegeItem ->
                val fragment = LiveNoblePrivilegeInfoFragment(privilegeItem)
                fFragments.add(fragment)
                add(
                    FragmentItem(
                        fragment, privilegeItem.name
                    )
                )
            }
        }

        // With this behavior only the visible page is resumed, and the other pages stay at most
        // started.
        val adapter = TabFragmentPageAdapter(
            childFragmentManager, fragmentList, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        )
        viewPager?.adapter = adapter
        // This is set before the tab listener is attached, so the initial jump triggers no
        // restyling; the loop below highlights the starting tab instead.
        viewPager?.currentItem = selectedIndex
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {

            }

            @SuppressLint("Range")
            override fun onPageSelected(position: Int) {
                LogUtil.log(logTag, "onPageSelected, position = $position")

            }
        })
        // setupWithViewPager rebuilds the tabs from the adapter's pages, so the custom title views
        // can only be attached after this call.
        tlTitle.setupWithViewPager(viewPager)
        // Custom tab titles; the initially selected one is highlighted and bold
        for (i in 0 until tlTitle.tabCount) {
            val tab = tlTitle.getTabAt(i)
            if (tab != null) {
                val view = LayoutInflater.from(context).inflate(2131560650, null)
                val tvTitle = view.findViewById<TextView>(R.id.tv_title)
                // For example, with selectedIndex 1 and three privileges, tab 1 gets the first
                // color and bold, while tabs 0 and 2 get the second color and normal weight.
                tvTitle.setTextColor(resources.getColor(if (i == selectedIndex) 2131099758 else 2131099794))
                tvTitle.typeface = Typeface.defaultFromStyle(if (i == selectedIndex) Typeface.BOLD else Typeface.NORMAL)
                tvTitle.text = fragmentList[i].name
                tab.customView = view
            }
        }
        // From here on, every selection change from a swipe or a tap restyles both the outgoing
        // and incoming titles, matching the initial styling above.
        tlTitle?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                tab.customView?.apply {
                    findViewById<TextView>(R.id.tv_title).apply {
                        setTextColor(this@LiveNoblePrivilegeInfoDialog.resources.getColor(2131099758))

                        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.apply {
                    findViewById<TextView>(R.id.tv_title).apply {
                        setTextColor(this@LiveNoblePrivilegeInfoDialog.resources.getColor(2131099794))
                        typeface = Typeface.defaultFromStyle(Typeface.NORMAL)

                    }
                }
            }

            // Reselecting leaves the title as it is, because it is already styled as selected.
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

        })

    }


}
