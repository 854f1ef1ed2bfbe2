/*
 * Supplies pager pages from fragmentList, where each FragmentItem gives one page's fragment and
 * its title. fragmentList must be set before the pager asks for pages; while it is null the count
 * is zero.
 */
package cn.galvivo.modules.live_trtc.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import cn.galvivo.modules.short_film.bean.FragmentItem

class LiveNobilityPrivilegePagerAdapter protected constructor(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    @JvmField
    var fragmentList: List<FragmentItem>? = null

    override fun getCount(): Int {
        return fragmentList?.size ?: 0
    }

    /**
     * The pager asks only for positions below getCount, so a null list gives zero pages and this
     * !! is not reached through it.
     */
    override fun getItem(position: Int): Fragment {
        return fragmentList!![position].fragment
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return fragmentList!![position].name
    }

}
