/*
 * Two-page adapter pairing fixed titles with lazily created hot and new fragments. getCount
 * follows the title list, and getItem returns the cached fragment for each position, creating it
 * on its first request.
 */
package cn.galvivo.modules.main.ui.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import cn.galvivo.modules.main.ui.fragment.HomeLiveHotFragment
import cn.galvivo.modules.main.ui.fragment.HomeLiveNewFragment

class HomeLiveFragmentPagerAdapter(fm: FragmentManager, private val context: Context) : FragmentPagerAdapter(fm) {
    private val titles = ArrayList<String>()
    private var homeLiveHotFragment: HomeLiveHotFragment? = null
    private var homeLiveNewFragment: HomeLiveNewFragment? = null

    init {
        titles.add("推荐")
        titles.add("最新")
    }


    /**
     * Created on the first call with fixed arguments; later calls return the same instance.
     */
    fun getHomeLiveHotFragment(): HomeLiveHotFragment {
        if (homeLiveHotFragment == null) {
            homeLiveHotFragment = HomeLiveHotFragment.newInstance("8890", "直播", true)
        }
        return homeLiveHotFragment as HomeLiveHotFragment
    }

    fun getHomeLiveNewFragment(): HomeLiveNewFragment {
        if (homeLiveNewFragment == null) {
            homeLiveNewFragment = HomeLiveNewFragment.newInstance("8890", "直播", true)
        }
        return homeLiveNewFragment as HomeLiveNewFragment
    }


    override fun getCount(): Int {
        return titles.size
    }

    /**
     * Every position other than 1 returns the hot fragment, including positions out of range.
     */
    override fun getItem(i: Int): Fragment {
        when (i) {
            0 -> return getHomeLiveHotFragment()
            1 -> return getHomeLiveNewFragment()
            else -> return getHomeLiveHotFragment()
        }
    }

    /**
     * Throws for any position other than 0 or 1, because the two-entry list is indexed directly.
     */
    override fun getPageTitle(i: Int): CharSequence {
        return titles[i]
    }
}
