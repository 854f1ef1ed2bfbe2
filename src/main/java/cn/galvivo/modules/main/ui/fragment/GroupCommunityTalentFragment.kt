/*
 * Hosts two child fragments, a week list and a month list, in one container, and switches between
 * them with two tabs by hiding and showing them rather than replacing them. onViewCreated finds
 * the views, binds the tab clicks and builds the fragments list, whose order fixes index 0 to week
 * and index 1 to month. onActivityCreated then adds both children to the child manager. showTab
 * needs both steps to have run, because it hides currentFragment and shows a listed fragment. Each
 * tab change restyles both tabs and the indicator and reports the index to the listener set
 * through setTabListener.
 */
package cn.galvivo.modules.main.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import cn.galvivo.R
import cn.galvivo.application.MyApplication

import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle

import material.album.ProgressListener

@SensorsDataFragmentTitle(title = "达人榜")
class GroupCommunityTalentFragment : BaseFragment() {

    internal var weekFragment: GroupTalentWeekFragment? = null
    internal var monthFragment: GroupTalentMonthFragment? = null
    private var weekTab: TextView? = null
    private var monthTab: TextView? = null
    private var container: FrameLayout? = null
    private var indicator: LinearLayout? = null
    private var tabListener: ProgressListener? = null
    /**
     * The child on screen. It starts as the week fragment and is updated by showTab.
     */
    private var currentFragment: Fragment? = null
    private val fragments = mutableListOf<Fragment>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.group_community_talent_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        weekTab = view.findViewById(R.id.week_tab)
        monthTab = view.findViewById(R.id.month_tab)
        container = view.findViewById(R.id.container)
        indicator = view.findViewById(R.id.indicator)

        bindTabClicks()
        createFragments()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        attachFragments()
    }

    private fun attachFragments() {
        // Gets the child manager only while the fragment is attached to an activity; otherwise
        // nothing happens.
        val fragmentManager = activity?.let { childFragmentManager }
        fragmentManager?.let {
            val transaction = it.beginTransaction()
            for (fragment in fragments) {
                // Tags are class simple names, so each child type has one tag. A fragment already
                // registered under that tag, such as one restored by the child manager, is removed
                // first so that only the new instance remains.
                val foundFragment = it.findFragmentByTag(fragment.javaClass.simpleName)
                if (foundFragment != null) {
                    transaction.remove(foundFragment)
                }
                // Every child is added hidden, and only the current one is shown after the loop.
                transaction.add(R.id.container, fragment, fragment.javaClass.simpleName).hide(fragment)
            }

            currentFragment?.let {
                transaction.show(it)
            }
            // Commits even after state has been saved; such a change may be lost on restore.
            transaction.commitAllowingStateLoss()
        }
    }

    private fun showTab(position: Int) {
        val fragmentManager = activity?.let { childFragmentManager }
        fragmentManager?.apply {
            val transaction = beginTransaction()
            // Needs currentFragment to be set, which createFragments does; position must be 0 or
            // 1.
            transaction.hide(currentFragment!!)
            transaction.show(this@GroupCommunityTalentFragment.fragments[position])
            transaction.commitAllowingStateLoss()
            currentFragment = this@GroupCommunityTalentFragment.fragments[position]
        }
    }

    private fun createFragments() {
        // Cleared first so that a recreated view does not add a second pair.
        fragments.clear()
        weekFragment = GroupTalentWeekFragment.newInstance()
        monthFragment = GroupTalentMonthFragment.newInstance()
        fragments.add(weekFragment!!)
        fragments.add(monthFragment!!)
        currentFragment = fragments[0]
    }

    private fun bindTabClicks() {
        weekTab?.setOnClickListener {
            showTab(0)
            weekTab?.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.white))
            weekTab?.setBackgroundResource(R.drawable.bg_red_6dp)
            monthTab?.setBackgroundColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.transparent))
            monthTab?.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.text_7d7d7d))
            // Reports index 0 to the listener, if one was set.
            tabListener?.onProgress(0)
            indicator?.setBackgroundResource(R.drawable.label_tag_red)
            weekFragment?.selectWeekTab()
        }

        monthTab?.setOnClickListener {
            showTab(1)
            monthTab?.setBackgroundResource(R.drawable.bg_red_6dp)
            monthTab?.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.text_ffffff))
            weekTab?.setBackgroundColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.transparent))
            weekTab?.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.text_7d7d7d))
            tabListener?.onProgress(1)
            indicator?.setBackgroundResource(R.drawable.label_tag_green)
            // Also calls the month child's selectWeekTab.
            monthFragment?.selectWeekTab()
        }

    }

    /**
     * Has the same effect as a click on the week tab, for callers outside this fragment.
     */
    fun selectWeekTab() {
        showTab(0)
        weekTab?.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.white))
        weekTab?.setBackgroundResource(R.drawable.bg_red_6dp)
        monthTab?.setBackgroundColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.transparent))
        monthTab?.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.text_7d7d7d))
        tabListener?.onProgress(0)
        indicator?.setBackgroundResource(R.drawable.label_tag_red)
        weekFragment?.selectWeekTab()
    }

    fun setTabListener(listener: ProgressListener) {
        this.tabListener = listener
    }

}
