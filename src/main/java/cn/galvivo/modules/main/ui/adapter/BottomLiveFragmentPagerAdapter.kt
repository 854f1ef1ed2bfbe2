/*
 * Feeds a FragmentStatePagerAdapter with one page: a live-hall fragment created lazily, whose page
 * title comes from typeArray.
 */
package cn.galvivo.modules.main.ui.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import cn.galvivo.modules.main.ui.fragment.LiveHallFragment

class BottomLiveFragmentPagerAdapter(fm: FragmentManager, var context: Context) : FragmentStatePagerAdapter(fm) {

    /**
     * Page count and titles both come from this list, which holds one title, so getCount returns
     * 1.
     */
    val typeArray: ArrayList<String> = ArrayList()
    init {
        typeArray.add("直播")
    }

    private var liveFragment: LiveHallFragment? = null

    /**
     * Builds the fragment on the first call and returns the same instance afterwards, so getItem
     * and outside callers share one fragment.
     */
    fun getLiveFragment(): LiveHallFragment {
        if (liveFragment == null) {
            liveFragment = LiveHallFragment.newInstance("8890", "直播", true)
        }
        return liveFragment as LiveHallFragment
    }

    override fun getCount(): Int {
        return typeArray.size
    }

    override fun getItem(position: Int): Fragment {
        return if (position == 0) getLiveFragment() else getLiveFragment()
    }

    override fun getPageTitle(position: Int): CharSequence {
        return typeArray[position]
    }

}
