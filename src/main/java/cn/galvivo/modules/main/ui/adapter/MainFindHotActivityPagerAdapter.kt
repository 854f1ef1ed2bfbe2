package cn.galvivo.modules.main.ui.adapter

import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import cn.galvivo.R
import cn.galvivo.bean.Datas
import cn.galvivo.ui.handler.UnifyJumpHandler
import analytics2.StatUtil
import app.util2.ImageLoader

class MainFindHotActivityPagerAdapter(var activities: List<Datas.Activity> = arrayListOf(), var handler: Handler = Handler()) : PagerAdapter() {
    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view == o
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

    /**
     * Reports a near-endless page count so the banner can keep swiping, and none while the list is
     * empty. instantiateItem wraps positions back onto the list.
     */
    override fun getCount(): Int {
        if (activities.isEmpty()) return 0
        return Integer.MAX_VALUE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        // Wraps the position onto the list, e.g. 3 activities and position 7 give index 1. An
        // empty list gives a zero count, so no page is made then.
        val realItem = activities[position % activities.size]

        val activityCardView = View.inflate(container.context, R.layout.main_hot_activity_banner, null)
        val imageView = activityCardView.findViewById<View>(R.id.image) as ImageView
        // Tapping the image opens the activity's route and logs event 70104 with route and banner
        // id.
        imageView.setOnClickListener({
            UnifyJumpHandler.INS.jump(container.context, realItem.route, false)
            StatUtil.onEvent(70104, mapOf(
                    "route" to realItem.route.toString(),
                    "bannerId" to realItem.id.toString()
            ))
        })
        ImageLoader.loadBlurredImageLegacy(container.context, realItem.logoUrl, R.drawable.club_new_default, 4, imageView)
        container.addView(activityCardView)
        return activityCardView
    }
}
