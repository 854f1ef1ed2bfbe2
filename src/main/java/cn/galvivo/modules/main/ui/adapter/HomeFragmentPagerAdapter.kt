/*
 * Supplies the home tabs of a ViewPager from a title list and lazily created fragments. The title
 * list alone decides how many pages exist, while getItem maps each position to a cached fragment.
 * Adding or removing the fourth title therefore changes which positions are requested without
 * touching the fragments. Each fragment getter creates its fragment once and returns that same
 * instance afterwards.
 */
package cn.galvivo.modules.main.ui.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import cn.galvivo.consts.Settings
import cn.galvivo.modules.main.ui.fragment.MainHot2Fragment
import cn.galvivo.modules.main.ui.fragment.MainTopicFragmentNew
import cn.galvivo.modules.main.ui.fragment.NewLiveFragment
import cn.galvivo.modules.main.ui.fragment.Quan5Fragment
import cn.galvivo.modules.main.ui.fragment.SubLiveDigestFragment
import app.util2.UserSession

class HomeFragmentPagerAdapter(fm: FragmentManager, private val context: Context) : FragmentPagerAdapter(fm) {
    private val titles = ArrayList<String>()
    private var mainTopicFragment: MainTopicFragmentNew? = null
    private var mainHot2Fragment: MainHot2Fragment? = null
    private var subLiveDigestFragment: SubLiveDigestFragment? = null
    private var newLiveFragment: NewLiveFragment? = null
    private var quan5Fragment: Quan5Fragment? = null

    init {
        titles.add("话题")
        titles.add("推荐")
        titles.add("直播")
        // The fourth tab is present from the start only when the session enables it; otherwise
        // addLiveCircleTab can add it later.
        if (UserSession.isCircleTabEnabled()) {
            titles.add("彩友圈")
        }
    }

    /**
     * Adds the fourth title only when exactly three exist, so repeated calls cannot add it twice.
     * A pager sees the new count only after notifyDataSetChanged, which this method does not call.
     */
    fun addLiveCircleTab() {
        if (titles.size == 3) {
            titles.add("彩友圈")
        }
    }

    /**
     * Removes the label only when four titles exist and that label is among them; remove drops the
     * first matching entry.
     */
    fun removeLiveCircleTab() {
        if (titles.size == 4 && titles.contains("彩友圈")) {
            titles.remove("彩友圈")
        }
    }

    /**
     * Built on the first call with fixed arguments; later calls return the same instance, so those
     * arguments never change for this adapter.
     */
    fun getSubLiveDigestFragment(): SubLiveDigestFragment {
        if (subLiveDigestFragment == null) {
            subLiveDigestFragment = SubLiveDigestFragment.newInstance("8890", "直播", true)
        }
        return subLiveDigestFragment as SubLiveDigestFragment
    }

    fun getMainHot2Fragment(): MainHot2Fragment {
        if (mainHot2Fragment == null) {
            mainHot2Fragment = MainHot2Fragment()
        }
        return mainHot2Fragment as MainHot2Fragment
    }

    fun getMainTopicFragment(): MainTopicFragmentNew {
        if (mainTopicFragment == null) {
            mainTopicFragment = MainTopicFragmentNew()
        }
        return mainTopicFragment as MainTopicFragmentNew
    }

    fun getNewLiveFragment(): NewLiveFragment {
        if (newLiveFragment == null) {
            newLiveFragment = NewLiveFragment()
        }
        return newLiveFragment as NewLiveFragment
    }

    fun getQuan5Fragment(): Quan5Fragment {
        if (quan5Fragment == null) {
            quan5Fragment = Quan5Fragment()
        }
        return quan5Fragment as Quan5Fragment
    }

    override fun getCount(): Int {
        return titles.size
    }

    /**
     * Positions 0 to 3 map to fixed tabs, and any other position falls back to the topic fragment.
     * Position 2 reads the live tab mode on each call: mode 1 gives the new live fragment, and any
     * other value gives the digest fragment. FragmentPagerAdapter reuses a fragment already added
     * for a position, so a mode change does not replace a page that was created earlier.
     */
    override fun getItem(i: Int): Fragment {
        when (i) {
            0 -> return getMainTopicFragment()
            1 -> return getMainHot2Fragment()
            2 -> return if (Settings.getInstance().getLiveTabMode() == 1) {
                getNewLiveFragment()
            } else {
                getSubLiveDigestFragment()
            }
            3 -> return getQuan5Fragment()
            else -> return getMainTopicFragment()
        }
    }

    /**
     * Indexes the list directly, so a position at or beyond the count throws
     * IndexOutOfBoundsException.
     */
    override fun getPageTitle(i: Int): CharSequence {
        return titles[i]
    }
}
