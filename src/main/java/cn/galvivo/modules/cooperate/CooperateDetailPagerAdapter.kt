/*
 * Builds a pager of works fragments for one project. It shows a "good" tab followed by an "all"
 * tab when hasGoodWorks is true, and only the "all" tab otherwise. Titles and fragments are filled
 * once, in matching order, so one position indexes both lists.
 */
package cn.galvivo.modules.cooperate

import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class CooperateDetailPagerAdapter(fragmentManager: FragmentManager, projectId: Int, hasGoodWorks: Boolean) : FragmentStatePagerAdapter(fragmentManager) {
    private val typeTitles = ArrayList<String>()
    private val fragmentList = ArrayList<Fragment>()
    private val fragmentManager: FragmentManager = fragmentManager
    private val projectId: Int = projectId




    init {
        if (hasGoodWorks) {
            typeTitles.add("项目佳作")
            typeTitles.add("全部作品")
            fragmentList.add(CooperateWorksFragment.newInstance("good", projectId))
        } else {
            typeTitles.add("全部作品")
        }
        // Adding the "all" fragment last in both branches keeps fragmentList aligned with
        // typeTitles.
        fragmentList.add(CooperateWorksFragment.newInstance("all", projectId))
    }

    override fun getCount(): Int {
        return typeTitles.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return typeTitles[position]
    }

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    /**
     * Returning null means the adapter saves no fragment state bundle.
     */
    override fun saveState(): Parcelable? {
        return null
    }

}
