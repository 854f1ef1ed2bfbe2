/*
 * Shows topics as a looping carousel for a ViewPager. Each page is inflated from
 * main_hot_topic_banner and filled with the topic's name, participant count and blurred icon. A
 * tap on the page background opens the topic's route through UnifyJumpHandler and logs event
 * 70102. The huge count from getCount and the modulo in instantiateItem work together so swiping
 * never reaches an end. destroyItem removes the same view that instantiateItem added and returned,
 * and isViewFromObject matches that view by equality.
 */
package cn.galvivo.modules.main.ui.adapter

import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import cn.galvivo.R
import cn.galvivo.bean.Datas
import cn.galvivo.ui.handler.UnifyJumpHandler
import analytics2.StatUtil
import app.util2.ImageLoader

class MainFindTopicPagerAdapter(var topics: List<Datas.Topic> = arrayListOf(), var handler: Handler = Handler()) : PagerAdapter() {
    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view == o
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

    /**
     * Integer.MAX_VALUE pages let swiping run on with no practical end. The real index comes from
     * the modulo in instantiateItem.
     */
    override fun getCount(): Int {
        if (topics.isEmpty()) return 0
        return Integer.MAX_VALUE
    }

    /**
     * Each page takes 70% of the pager width, so part of the next card shows beside the current
     * one.
     */
    override fun getPageWidth(position: Int): Float {
        return 0.7f
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        // Same wrap as the count implies, e.g. 4 topics and position 10 give index 2. An empty
        // topics list gives a zero count, so no page is made then.
        val realItem = topics[position % topics.size]

        val activityCardView = View.inflate(container.context, R.layout.main_hot_topic_banner, null)
        val background = activityCardView.findViewById<View>(R.id.background) as View
        val imageView = activityCardView.findViewById<View>(R.id.image) as ImageView
        val titleTextView = activityCardView.findViewById<View>(R.id.tv_title) as TextView
        val countTextView = activityCardView.findViewById<View>(R.id.tv_count) as TextView
        titleTextView.text = realItem.name
        countTextView.text = "已有${realItem.participantCount}人参与话题"
        background.setOnClickListener({
            UnifyJumpHandler.INS.jump(container.context, realItem.route, false)
            StatUtil.onEvent(70102, mapOf("route" to realItem.route.toString()))
        })
        ImageLoader.loadBlurredImageLegacy(container.context, realItem.icon, R.drawable.club_new_default, 4, imageView)
        // The page must be added to the container before it is returned, because destroyItem later
        // removes this same object.
        container.addView(activityCardView)
        return activityCardView
    }
}
