package cn.galvivo.modules.main.ui.adapter

import android.os.Handler
import androidx.viewpager.widget.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import cn.galvivo.R
import cn.galvivo.bean.MainHotNewEntity
import app.util2.ImageLoader

class MainHot2BannerPagerAdapter(
    private val bannerList: List<MainHotNewEntity.BannerLargeEntity> = mutableListOf(),
    val handler: Handler = Handler()
) : PagerAdapter() {

  /**
   * Reports an effectively endless count (zero when there are no banners) so the banner can loop;
   * instantiateItem folds positions back into the list.
   */
  override fun getCount(): Int {
    return if (bannerList.isEmpty()) 0 else Int.MAX_VALUE
  }

  override fun isViewFromObject(
      view: View,
      obj: Any
  ): Boolean {
    return view == obj
  }

  override fun destroyItem(
      container: ViewGroup,
      position: Int,
      `object`: Any
  ) {
    container.removeView(`object` as View)
  }

  override fun instantiateItem(
      container: ViewGroup,
      position: Int
  ): Any {
    // Modulo maps a virtual position to a real banner; an empty list has no pages to map.
    val bannerItem = bannerList[position % bannerList.size]

    val view = View.inflate(container.context, R.layout.item_main_hot_2,
        null)
    val ivBanner = view.findViewById<View>(R.id.iv_banner) as ImageView
    // Each page's touch listener gets this adapter, so all pages share its handler.
    ivBanner.setOnTouchListener(BannerTouchListener(this))
    ivBanner.setOnClickListener(BannerClickListener(container, bannerItem))

    ImageLoader.loadImage(container.context, bannerItem.icon, ivBanner)

    // The inflated root is both added and returned, which is what lets isViewFromObject compare by
    // identity.
    container.addView(view)
    return view
  }
}
