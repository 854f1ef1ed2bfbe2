/*
 * Pages a caller-supplied list of fragments under two fixed tab titles, using the state-saving
 * pager adapter from the AndroidX fragment library.
 */
package cn.galvivo.modules.main.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class TalentPagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>): FragmentStatePagerAdapter(fm) {
    private val titles = ArrayList<String>()
    init {
        titles.add("周榜")
        titles.add("月榜")
    }

    /**
     * The page count comes from titles, so fragments must hold at least two entries or getItem
     * fails with an index error.
     */
    override fun getCount(): Int {
        return titles.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }
}
