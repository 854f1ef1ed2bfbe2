/*
 * Pages between the given fragments under two fixed titles added in init. The page count comes
 * from titles, not fragments, so fragments must hold at least two entries, and getItem returns
 * them in list order.
 */
package cn.galvivo.modules.material.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class DynamicSpacePagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>) : FragmentStatePagerAdapter(fm) {
    private val titles = ArrayList<String>()

    override fun getCount(): Int {
        return titles.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

    init {
        titles.add("动态")
        titles.add("群相册")
    }
}
