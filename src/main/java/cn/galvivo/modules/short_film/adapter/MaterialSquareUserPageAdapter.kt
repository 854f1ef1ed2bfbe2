/*
 * Feeds a ViewPager with one MaterialSquareUserPageFragment per tab. Each fragment is created
 * fresh and receives, through its argument bundle, the user, source and tab it shows. Page count
 * and titles come straight from the tab list, so each position maps onto the tab at the same
 * index.
 */
package cn.galvivo.modules.short_film.adapter

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import cn.galvivo.modules.main.model.bean.Tab
import cn.galvivo.modules.short_film.fragment.MaterialSquareUserPageFragment

import cn.galvivo.util.ValidationUtils

class MaterialSquareUserPageAdapter(
        fm: FragmentManager,
        behavior: Int,
        val tabs: List<Tab>,
        val userId: Int,
        val source: String
): FragmentStatePagerAdapter(fm, behavior) {
    val tag: String = MaterialSquareUserPageAdapter::class.java.simpleName

    override fun getCount(): Int {
        // An empty tab list gives zero pages, so no position is ever requested from getItem or
        // getPageTitle.
        return if (ValidationUtils.isCollectionNotEmpty(tabs)) tabs.size else 0
    }

    override fun getItem(position: Int): Fragment {
        val fragment = MaterialSquareUserPageFragment()
        val bundle = Bundle()
        bundle.putInt("user_id", userId)
        bundle.putString("source", source)
        // Only the tab's id goes into the bundle, next to the user id and source that every page
        // shares.
        bundle.putInt("tab_id", tabs[position].id)
        fragment.arguments = bundle
        return fragment
    }

    override fun getPageTitle(position: Int): CharSequence {
        if (ValidationUtils.isStringNotEmpty(tabs[position].name)) {
            return tabs[position].name
        }

        // A tab with an empty name gets a blank title.
        return ""
    }
}
