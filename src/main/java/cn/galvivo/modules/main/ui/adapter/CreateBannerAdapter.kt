/*
 * Feeds a ViewPager with banner pages that seem to loop without end. The page count is inflated,
 * and each requested position is folded back onto the banner list. Each page is inflated fresh and
 * removed when the pager discards it. Tapping a banner image records a click statistic tagged with
 * eventPosition and the banner's id, time window and route, then passes the route to the shared
 * jump handler.
 */
package cn.galvivo.modules.main.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import cn.galvivo.R
import cn.galvivo.modules.main.model.bean.Banner
import cn.galvivo.ui.handler.UnifyJumpHandler
import app.stat.DataStatUtil
import app.util2.ImageLoader

class CreateBannerAdapter(val banners: List<Banner>, val eventPosition: String) : PagerAdapter() {

    val tag = "CreateBannerAdapter---"

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        // A single banner gets one page so it cannot be swiped; otherwise Int.MAX_VALUE pages fake
        // an endless loop. An empty list reports no pages.
        return if (banners.size <= 1) banners.size else Int.MAX_VALUE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // This maps the virtual position onto the list. For example, position 7 with 3 banners
        // gives 7 % 3 = 1, so the second banner is shown.
        val realPos = position % banners.size

        val bean = banners[realPos]
        val rootView = View.inflate(container.context, R.layout.item_create_banner, null)
        val iv = rootView.findViewById<View>(R.id.iv_banner) as ImageView

        iv.setOnClickListener {
            DataStatUtil.onDataFinderBannerEvent("banner_click",
                eventPosition,
                "${bean.id}",
                bean.begin_time,
                bean.end_time,
                bean.route)

            UnifyJumpHandler.INS.jump(container.context, bean.route, false)
        }
        ImageLoader.loadBlurredImageLegacy(container.context,
            bean.logo_url,
            R.mipmap.default_img_portrait,
            4,
            iv)
        container.addView(rootView)

        return rootView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

}
