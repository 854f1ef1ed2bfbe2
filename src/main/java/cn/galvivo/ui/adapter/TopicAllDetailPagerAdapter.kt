/*
 * Builds a FragmentStatePagerAdapter for one topic's tabs: init turns each Tab into a title and a
 * fragment, an H5CommonFragment fed item.param when the type is "h5_page", otherwise a
 * TopicAllFragment given the topic id, param, type and name. All fragments are created once up
 * front and handed out by position, so the count, titles and pages follow the tabs order.
 */
package cn.galvivo.ui.adapter

import android.content.Context
import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import cn.galvivo.bean.Tab
import cn.galvivo.modules.main.ui.fragment.H5CommonFragment
import cn.galvivo.ui.fragment.TopicAllFragment

/**
 * 出单个话题时候的 adapter. 即 pager  +  fragmentdata
 */
class TopicAllDetailPagerAdapter(
    val fm: FragmentManager,
    val context: Context,
    val tabs: List<Tab>,
    val topicId: String,
    val topicName: String
) : FragmentStatePagerAdapter(fm) {

    private val titles = ArrayList<String>()
    private val fragments = ArrayList<Fragment>()

    /**
     * Returning null means the adapter keeps no saved fragment state across recreation.
     */
    override fun saveState(): Parcelable? {
        return null
    }

    init {
        for (item in tabs) {
            titles.add(item.name)
            if (item.type.equals("h5_page")) {
                fragments.add(H5CommonFragment.newInstance(item.param))
            } else {
                fragments.add(TopicAllFragment(topicId, item.param, item.type, topicName))
            }
        }
    }

    override fun getCount(): Int {
        return this.titles.size
    }

    override fun getItem(position: Int): Fragment {
        return this.fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence {
        return this.titles[position]
    }
}
