/*
 * Feeds a pager straight from a caller-supplied fragment list. The page count and each page come
 * directly from that list, so it must be filled before the pager asks for pages.
 */
package cn.galvivo.modules.album_new.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The manager is nullable in the signature, but a null one throws at construction.
 */
class QuickCreateAlbumPagerAdapter(manager: FragmentManager?, var fragmentList: ArrayList<Fragment>) : FragmentPagerAdapter(manager!!) {

    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }
}
