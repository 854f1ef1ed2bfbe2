/*
 * Pages a fixed list of prebuilt GridViews in a ViewPager, adding the view for a position to the
 * container on demand and removing it when it is paged out.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.view.View
import android.view.ViewGroup
import android.widget.GridView

import androidx.viewpager.widget.PagerAdapter

class LiveModelViewHostBagPackDialogViewPagerAdapter(
        private val gridViews: List<GridView>
): PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        if (position in gridViews.indices) {
            val view = gridViews[position]
            container.addView(view)
            return view
        }
        // An out-of-range position returns a placeholder object that no view matches in
        // isViewFromObject.
        return Any()
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val view = `object` as View
        container.removeView(view)
    }

    override fun getCount(): Int { return gridViews.size }

    override fun isViewFromObject(view: View, `object`: Any): Boolean { return view === `object` }

}
