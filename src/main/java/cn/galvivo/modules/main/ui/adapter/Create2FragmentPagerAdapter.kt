/*
 * Provides ViewPager2 pages for a list of CreateTab items and builds the matching custom tab
 * views. createFragment makes one CreateSub2Fragment per position and caches it in fragments by
 * position. Its arguments carry the tab's class_id, the position and the shared uuid.
 * createTabView inflates a text tab and styles it from the tab's isSelected flag.
 */
package cn.galvivo.modules.main.ui.adapter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.main.model.bean.CreateTab
import cn.galvivo.modules.main.ui.fragment.CreateSub2Fragment
import cn.galvivo.util.AppUtil

class Create2FragmentPagerAdapter(
    fm: FragmentManager,
    lifecycle: Lifecycle,
    private val uuid: String,
    private val tabs: List<CreateTab>,
    val context: Context?
) : FragmentStateAdapter(fm, lifecycle) {

    private val tag = "CreateFragmentPagerAdapter"
    /**
     * Cache keyed by page position: asking for a position again returns the stored fragment, not a
     * new one.
     */
    private val fragments = HashMap<Int, Fragment>()

    override fun createFragment(position: Int): Fragment {
        var fragment = fragments[position]
        if (fragment == null) {
            fragment = CreateSub2Fragment()
            val class_id = tabs[position].class_id
            val bundle = Bundle()
            bundle.putInt("class_id", class_id)
            bundle.putInt("position", position)
            bundle.putString("uuid",uuid)
            fragment.arguments = bundle
            fragments[position] = fragment
        }
        return fragment
    }

    override fun getItemCount(): Int {
        return tabs.size
    }

    fun createTabView(position: Int): View? {
        val v = LayoutInflater.from(context).inflate(R.layout.tab_text_item, null)
        val tabTitleView = v.findViewById<TextView>(R.id.tv_title)
        // Positions past the end of tabs return null instead of a view.
        if (tabs.size > position) {
            val tab = tabs[position]
            tabTitleView.text = tab.name
            // Position 0 is marked selected each time its view is built, which also sets the flag
            // on the shared CreateTab object.
            if (position == 0) {
                tab.isSelected = true
            }
            if (tab.isSelected) {
                tabTitleView.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.color_keypoint))
                tabTitleView.setBackgroundResource(R.drawable.tab_selected_bg)
            } else {
                tabTitleView.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.color_recommond))
                tabTitleView.setBackgroundResource(R.color.white)
            }
            // This matches only the final index, e.g. position 4 when there are 5 tabs.
            if (position >= tabs.size - 1) {
                //最后一个tab右边距加大
                val layoutParams = tabTitleView.layoutParams
                val lp = layoutParams as ViewGroup.MarginLayoutParams
                lp.rightMargin = AppUtil.dp2px(8f)
                tabTitleView.layoutParams = lp
            }
            return v
        }
        return null
    }
}
