/*
 * Binds one hot-discussion card: up to three topic rows from an entity's contentList, a
 * description taken from the first topic, and the card's icon. convert uses the list size to
 * decide how many of the fixed rows llArgue1 to llArgue3 to show, then fills their titles. For
 * each shown row it picks a vote or voted tag, either inline through setSizeDp or by posting a
 * runnable to llArgue1 for one- or two-topic lists. Clicks on the three rows go to the adapter's
 * item child click listener, so the host tells rows apart by view id.
 */
package cn.galvivo.modules.main.ui.adapter

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.galvivo.R
import cn.galvivo.bean.MainHotNewEntity
import analytics2.StatUtil
import app.util2.ImageLoader
import cn.galvivo.util.AppUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 首页-发现热议
 */
class MainHotArgueAdapter protected constructor() : BaseQuickAdapter<MainHotNewEntity.DiscussionEntity, BaseViewHolder>(0) {

    init {
        // Registering these ids makes BaseQuickAdapter attach click handlers to the rows. Their
        // taps are then delivered to the item child click listener with the view and position, not
        // to the item click listener.
        addChildClickViewIds(R.id.llArgue1, R.id.llArgue2, R.id.llArgue3)
    }

    override fun convert(helper: BaseViewHolder, item: MainHotNewEntity.DiscussionEntity) {
        Log.d("convert_argue_position", helper.adapterPosition.toString())
        // One analytics event is sent per topic in the list, including topics beyond the third
        // that get no row. The events fire again each time this card is rebound, for example when
        // it scrolls back into view.
        item.contentList
                .forEach { StatUtil.onEvent(51705004, mapOf("topic_id" to it.id.toString())) }
        val tvArgueTitle1: TextView = helper.getView(R.id.tvArgueTitle1)
        val tvArgueTitle2: TextView = helper.getView(R.id.tvArgueTitle2)
        val tvArgueTitle3: TextView = helper.getView(R.id.tvArgueTitle3)
        val tvArgueContent: TextView = helper.getView(R.id.tvArgueContent)
        val llArgue1: LinearLayout = helper.getView(R.id.llArgue1)
        val llArgue2: LinearLayout = helper.getView(R.id.llArgue2)
        val llArgue3: LinearLayout = helper.getView(R.id.llArgue3)
        val ivTag1: ImageView = helper.getView(R.id.ivTag1)
        val ivTag2: ImageView = helper.getView(R.id.ivTag2)
        val ivTag3: ImageView = helper.getView(R.id.ivTag3)
        // Size 0 hides all three rows. Sizes 1 and 2 show that many rows. Size 3 also sets vote
        // tags inline. Any larger size shows only the first three topics and sets their vote tags
        // the same way.
        when (item.contentList.size) {

            0 -> {
                llArgue1.visibility = View.GONE
                llArgue2.visibility = View.GONE
                llArgue3.visibility = View.GONE
            }

            // Rows 2 and 3 are only set to GONE here. Any text they got from an earlier binding
            // stays in the views but is not shown.
            1 -> {
                llArgue1.visibility = View.VISIBLE
                llArgue2.visibility = View.GONE
                llArgue3.visibility = View.GONE

                // The description always comes from the first topic, whatever the list size.
                tvArgueContent.text = item.contentList[0].descText
                tvArgueTitle1.text = item.contentList[0].title
                // The tag for the single row is not set inline. A runnable is queued on llArgue1,
                // so it runs on the main thread after this convert has returned.
                llArgue1.post(ArgueOneTagPost(this, item, ivTag1))

            }

            2 -> {
                llArgue1.visibility = View.VISIBLE
                llArgue2.visibility = View.VISIBLE
                llArgue3.visibility = View.GONE

                tvArgueContent.text = item.contentList[0].descText
                tvArgueTitle1.text = item.contentList[0].title
                tvArgueTitle2.text = item.contentList[1].title

                // As with one topic, the tags are handled later by a runnable posted to llArgue1,
                // not inline.
                llArgue1.post(ArgueTwoTagPost(this, item, ivTag1, ivTag2))
            }

            3 -> {
                llArgue1.visibility = View.VISIBLE
                llArgue2.visibility = View.VISIBLE
                llArgue3.visibility = View.VISIBLE

                tvArgueContent.text = item.contentList[0].descText
                tvArgueTitle1.text = item.contentList[0].title
                tvArgueTitle2.text = item.contentList[1].title
                tvArgueTitle3.text = item.contentList[2].title

                // An is_vote of 0 selects vote_icon, and any other value selects voted_icon. The
                // first tag is drawn larger than the other two: 24x24 dp or 36x20 dp, against
                // 20x20 dp or 32x18 dp.
                when (item.contentList[0].is_vote) {
                    0 -> {
                        ivTag1.setImageResource(R.drawable.vote_icon)
                        setSizeDp(ivTag1, 24f, 24f)
                    }
                    else -> {
                        ivTag1.setImageResource(R.drawable.voted_icon)
                        setSizeDp(ivTag1, 36f, 20f)
                    }
                }

                when (item.contentList[1].is_vote) {
                    0 -> {
                        ivTag2.setImageResource(R.drawable.vote_icon)
                        setSizeDp(ivTag2, 20f, 20f)
                    }
                    else -> {
                        ivTag2.setImageResource(R.drawable.voted_icon)
                        setSizeDp(ivTag2, 32f, 18f)
                    }
                }

                when (item.contentList[2].is_vote) {
                    0 -> {
                        ivTag3.setImageResource(R.drawable.vote_icon)
                        setSizeDp(ivTag3, 20f, 20f)
                    }
                    else -> {
                        ivTag3.setImageResource(R.drawable.voted_icon)
                        setSizeDp(ivTag3, 32f, 18f)
                    }
                }
            }

            else -> {
                // With five topics, for example, the fourth and fifth are counted in the analytics
                // loop above but never displayed. The tags follow the same icon and size rules as
                // the three-topic case.
                llArgue1.visibility = View.VISIBLE
                llArgue2.visibility = View.VISIBLE
                llArgue3.visibility = View.VISIBLE

                tvArgueContent.text = item.contentList[0].descText
                tvArgueTitle1.text = item.contentList[0].title
                tvArgueTitle2.text = item.contentList[1].title
                tvArgueTitle3.text = item.contentList[2].title

                ivTag1.setImageResource(if (item.contentList[0].is_vote == 0) R.drawable.vote_icon else R.drawable.voted_icon)
                if (item.contentList[0].is_vote == 0) setSizeDp(ivTag1, 24f, 24f) else setSizeDp(ivTag1, 36f, 20f)
                ivTag2.setImageResource(if (item.contentList[1].is_vote == 0) R.drawable.vote_icon else R.drawable.voted_icon)
                if (item.contentList[1].is_vote == 0) setSizeDp(ivTag2, 20f, 20f) else setSizeDp(ivTag2, 32f, 18f)
                ivTag3.setImageResource(if (item.contentList[2].is_vote == 0) R.drawable.vote_icon else R.drawable.voted_icon)
                if (item.contentList[2].is_vote == 0) setSizeDp(ivTag3, 20f, 20f) else setSizeDp(ivTag3, 32f, 18f)
            }
        }

        // The card icon is loaded for every list size, including an empty list where all rows are
        // hidden.
        val ivArgue: ImageView = helper.getView(R.id.ivArgue)
        ImageLoader.loadImage(ivArgue.context, item.icon, ivArgue)
    }

    /**
     * Width and height are given in dp and converted by AppUtil.dp2px. The cast fails unless the tag view's
     * parent supplies MarginLayoutParams. The params are set again so the view is laid out anew.
     */
    internal fun setSizeDp(view: ImageView, width: Float, height: Float) {
        val params: ViewGroup.MarginLayoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        params.width = AppUtil.dp2px(width)
        params.height = AppUtil.dp2px(height)
        view.layoutParams = params
    }
}
