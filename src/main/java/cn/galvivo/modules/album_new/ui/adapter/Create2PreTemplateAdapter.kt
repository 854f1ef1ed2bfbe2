/*
 * Supplies a pager with a fixed number of template preview fragments. Each fragment is built on
 * its first request and then kept in a map keyed by position. Every fragment gets the same type,
 * place and uuid, plus its own position, through its arguments Bundle.
 */
package cn.galvivo.modules.album_new.ui.adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import cn.galvivo.modules.album_new.ui.fragment.Create2PreTemplateFragment

class Create2PreTemplateAdapter(fm: FragmentManager, private val uuid: String, private val count: Int, val type: Int, private val place: String) : FragmentPagerAdapter(fm) {
    /**
     * Holds every fragment created so far; nothing here removes entries, so a position always maps
     * to the same instance.
     */
    var fragments = HashMap<Int, Fragment>()

    // 按位置缓存Fragment，不存在时创建
    fun getOrCreateFragment(position: Int): Fragment {
        var fragment: Fragment? = fragments[position]
        // Only a missing position builds a new fragment, so each position's arguments are set
        // exactly once.
        if (null == fragment) {
            fragment = Create2PreTemplateFragment()
            val args = Bundle()
            args.putInt("type", type)
            args.putString("place", place)
            args.putString("uuid", uuid)
            args.putInt("position", position)
            fragment.arguments = args
            fragments[position] = fragment
        }
        return fragment
    }

    override fun getCount(): Int {
        return this.count
    }

    override fun getItem(position: Int): Fragment {
        return getOrCreateFragment(position)
    }
}
