/*
 * Feeds a pager from a given fragment list, taking the page count and titles from its own title
 * list rather than from the fragments.
 */
package cn.galvivo.modules.material.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import java.util.ArrayList

class HotVideoPagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>,
                           private val pendingOnly: Boolean) : FragmentStatePagerAdapter(fm) {
   /**
    * Holds one title, or two when pendingOnly is false; getCount uses this size, so fragments
    * needs at least that many entries.
    */
   private var mTypeArray: ArrayList<String> = ArrayList()
    init {
        mTypeArray.add("待推荐")
        if (!pendingOnly) {
            mTypeArray.add("已推荐")
        }
    }

    override fun getCount(): Int {
        return mTypeArray.size
    }

    override fun getItem(position: Int): Fragment {
        return this.fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mTypeArray[position]
    }
}
