/*
 * Pages two tabs, "最新" and "最热", each backed by a PKTopicNewFragment built with index 0 or 1 and
 * the same topicType. The page count comes from titles, and getItem returns the two fragments made
 * at construction.
 */
package cn.galvivo.modules.topic.adapter

import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import cn.galvivo.modules.topic.fragment.PKTopicNewFragment

class PKTopicPagerAdapter(var fragmentManager: FragmentManager, var topicType:Int) : FragmentStatePagerAdapter(fragmentManager) {
    var titles: ArrayList<String> = arrayListOf()

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        // A NullPointerException during restore is swallowed, so the pager carries on without the
        // saved state.
        try {
            super.restoreState(state, loader)
        } catch (_: NullPointerException) {

        }
    }
    init {
        titles.add("最新")
        titles.add("最热")
    }

    override fun getCount(): Int {
        return titles.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments.get(position)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

    /**
     * Built once at construction; getItem always returns these same instances, indexed to match
     * titles.
     */
    var fragments = arrayListOf<Fragment>(PKTopicNewFragment(0, topicType), PKTopicNewFragment(1, topicType))
}
