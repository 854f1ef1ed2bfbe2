package cn.galvivo.modules.main.ui.adapter

import android.os.Handler
import androidx.viewpager.widget.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import cn.galvivo.R
import cn.galvivo.bean.MainHotNewEntity
import app.util2.ImageLoader

/**
 * Pager for the large banners. It reports Integer.MAX_VALUE pages (none while the list is empty) and maps each page onto the list
 * by modulo, so swiping never reaches an end.
 */
class MainHotBannerPagerAdapter(
        private var banners: MutableList<MainHotNewEntity.BannerLargeEntity> = mutableListOf(),
        val handler: Handler = Handler()
) : PagerAdapter() {


    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // With an empty banners list, the modulo divides by zero and throws, so the list must be
        // non-empty before any page is created.
        val entity = banners[position % banners.size]
        val rootView = View.inflate(container.context, R.layout.item_main_hot_banner, null)
        val imageView = rootView.findViewById<View>(R.id.ivBanner) as ImageView
        imageView.setOnTouchListener(BannerTouchListener2(this))
        imageView.setOnClickListener(BannerClickListener2(container, entity))
        with(container.context) { ImageLoader.load(this, entity.icon, imageView) }
        container.addView(rootView)
        return rootView
    }

    /**
     * The page key returned by instantiateItem is the page's root view itself, so only that view
     * matches.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int = if (banners.isEmpty()) 0 else Integer.MAX_VALUE

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }
}
