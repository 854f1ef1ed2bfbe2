package cn.galvivo.modules.short_film.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import cn.galvivo.R

import app.util2.ImageLoader

import cn.galvivo.modules.main.model.bean.MaterialUserPhoto

class MaterialSquareUserBannerAdapter(val banners: List<MaterialUserPhoto>): PagerAdapter() {
    val tag = MaterialSquareUserBannerAdapter::class.java.simpleName

    override fun getCount(): Int {
        // A single banner gives a count of 1, so the pager cannot be swiped, and no banners give 0.
        // With two or more banners the count is effectively unbounded, so paging wraps round and never ends.
        return if (banners.size <= 1) banners.size else Int.MAX_VALUE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Pager positions wrap onto the list. With 3 banners, position 7 shows banner 1.
        val realPosition = position % banners.size
        val userPhoto = banners[realPosition]

        val view = View.inflate(container.context, R.layout.item_pager_material_square_user_banner, null)
        val bgImageView = view.findViewById<ImageView>(R.id.iv_bg)
        ImageLoader.loadBlurredImageLegacy(
                container.context,
                userPhoto.photo_path,
                R.drawable.icon_personal_banner_error_bg,
                4,
                bgImageView
        )
        // The inflated view is added and also returned as the page key, which matches the identity
        // check in isViewFromObject.
        container.addView(view)
        return view
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

}
