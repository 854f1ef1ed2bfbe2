/*
 * Shows banners as a pager of blurred images that can be swiped without end. getCount reports
 * Integer.MAX_VALUE and instantiateItem wraps each position back onto the list, so banners must
 * not be empty. A tap logs a banner_click stat event for the mine place, navigates through
 * UnifyJumpHandler and then reports the click to the Sensors tracker.
 */
package cn.galvivo.modules.main.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import app.stat.DataStatUtil
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.bean.DigestBanner
import cn.galvivo.ui.handler.UnifyJumpHandler
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class MineHeaderBannerAdapter(private val banners: List<DigestBanner>) : PagerAdapter() {
    private val logTag = "MineHeaderBannerAdapter---"

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // With three banners, position 7 gives 7 % 3 = 1, which is the second banner.
        val banner = banners[position % banners.size]
        val v = View.inflate(container.context, R.layout.banner_item_blur_layout, null)
        val imageView = v.findViewById<View>(R.id.iv_image) as ImageView
        imageView.setOnClickListener { onBannerClick(banner, container, it) }
        ImageLoader.loadBlurredImageLegacy(container.context, banner.logoUrl, R.drawable.default_image_bg, 4, imageView)
        container.addView(v)
        return v
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the inflated view itself as the page key, so identity is the
        // test here.
        return view === obj
    }

    override fun getCount(): Int {
        return Integer.MAX_VALUE
    }

    private fun onBannerClick(item: DigestBanner, container: ViewGroup, view: View?) {
        DataStatUtil.onDataFinderBannerEvent("banner_click", "mine", "" + item.id, item.route)
        // A non-null route is used for the jump; otherwise the jump falls back to routeObj.
        if (item.route != null) {
            UnifyJumpHandler.INS.jump(container.context, item.route, false)
        } else {
            UnifyJumpHandler.INS.jump(container.context, item.routeObj, false)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}
