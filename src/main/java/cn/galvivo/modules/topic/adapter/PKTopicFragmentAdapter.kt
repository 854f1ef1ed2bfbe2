/*
 * Binds PK topic content items into list rows, with load-more support. convert sends a stat event
 * on every bind. It then fills the publisher, text, relative time and avatar, picks the vote area
 * from voteResult, shows like, comment and share counts, and wires the like tap. bindTextContent
 * checks for truncated text only after layout and uses the view tag to drop checks whose row has
 * been recycled. A like tap notifies itemActionListener and may play a Lottie animation.
 * VisibilityAnimatorListener shows that animation's view while it runs, hides it afterwards and
 * then detaches itself.
 */
package cn.galvivo.modules.topic.adapter

import analytics2.StatUtil
import android.animation.Animator
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.util2.ImageLoader
import cn.galvivo.modules.topic.bean.PKTopicListEntity
import cn.galvivo.net.ServerHandler
import cn.galvivo.ormlite.OrmliteUtils
import cn.galvivo.util.LogUtil
import cn.galvivo.util.NumberFormatUtil
import cn.galvivo.utilcode.util.TimeUtils
import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import cn.galvivo.R
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textColor
import java.util.Date
import java.util.Locale

/**
 * toMutableList copies the caller's list, so later changes to that list do not reach the adapter.
 */
class PKTopicFragmentAdapter(data: List<PKTopicListEntity.Content>) :
    BaseQuickAdapter<PKTopicListEntity.Content, BaseViewHolder>(R.layout.view_pk_topic_list_item_2, data.toMutableList()),
    LoadMoreModule {
    /**
     * Optional; like taps skip the notification when it is null.
     */
    var itemActionListener: ItemActionListener? = null

    override fun addLoadMoreModule(baseQuickAdapter: BaseQuickAdapter<*, *>): BaseLoadMoreModule {
        // Only delegates to the base class; implementing LoadMoreModule is what enables load-more.
        return super.addLoadMoreModule(baseQuickAdapter)
    }

    init {
        // Clicks on registered ids reach the base adapter's child-click listener rather than code
        // in this class.
        addChildClickViewIds(2131365752)
        addChildClickViewIds(2131365993)
        addChildClickViewIds(2131367051)
        addChildClickViewIds(R.id.root_view)
        addChildClickViewIds(R.id.btn_rebuttal_fast)
    }

    override fun convert(helper: BaseViewHolder, item: PKTopicListEntity.Content) {
        val map: MutableMap<String, String> = HashMap()
        // Runs on every bind, so the same item is reported again each time its row is rebound
        // while scrolling.
        map["topicId"] = "" + item.topicId
        map["contentId"] = "" + item.id
        StatUtil.onEvent(52305004, map)

        // The !! throws if R.font.number cannot be loaded.
        val jetBrainsMonoMedium: Typeface = ResourcesCompat.getFont(helper.itemView.context, R.font.number)!!
        val ivProfilePic = helper.getView<ImageView>(R.id.profile_picture)
        val tvProfileName = helper.getView<TextView>(R.id.tv_profile_name)
        val tvTimeCreated = helper.getView<TextView>(R.id.conversation_time)
        val btnPublishTopic = helper.getView<TextView>(R.id.btn_publish_topic)
        val btnRebuttal: View = helper.getView<TextView>(R.id.btn_rebuttal)
        val tvRebuttalResult = helper.getView<TextView>(R.id.tv_rebuttal_result)
        val lottieAnimationView = helper.getView<ImageView>(R.id.iv_back_topic_1)
        val tvLikeComment = helper.getView<TextView>(R.id.tv_like_comment)
        val tvCommentComment = helper.getView<TextView>(R.id.tv_comment_comment)
        val tvShareComment = helper.getView<TextView>(R.id.tv_share_comment)
        val tvContent = helper.getView<TextView>(R.id.tv_content)
        val view = helper.getView<View>(R.id.tv_alpha)
        val ivMoreText = helper.getView<ImageView>(R.id.iv_more_text)
        tvProfileName.text = item.publisher.name
        // If parsing createdAt throws, the error is only logged and the time view keeps whatever
        // text it had.
        try {
            tvContent.text = item.text
            tvTimeCreated.text = OrmliteUtils.getRelativeTime(Date(TimeUtils.toMillis(item.createdAt)))
        } catch (e: Exception) {
            LogUtil.logException(e)
        }


        bindTextContent(helper, item, tvContent, ivMoreText, view)


        ImageLoader.loadImageLegacyNoTransform(
            helper.itemView.context, item.publisher.icon, R.drawable.toy_selected, ivProfilePic
        )

        // 0 shows the publish button as "#" plus voteResultDesc, -1 shows the rebuttal button, and
        // 1 shows the result text. Any other value changes no visibility.
        when (item.voteResult) {
            0
            -> {
                btnRebuttal.visibility = View.GONE
                btnPublishTopic.visibility = View.VISIBLE
                btnPublishTopic.setText("#${item.voteResultDesc}")
                tvRebuttalResult.visibility = View.GONE
            }
            -1
            -> {
                btnRebuttal.visibility = View.VISIBLE
                btnPublishTopic.visibility = View.GONE
                tvRebuttalResult.visibility = View.GONE
            }
            1
            -> {
                btnRebuttal.visibility = View.GONE
                btnPublishTopic.visibility = View.GONE
                tvRebuttalResult.visibility = View.VISIBLE
                tvRebuttalResult.setText("#${item.voteResultDesc}")
            }
        }

        tvLikeComment.setTypeface(jetBrainsMonoMedium)
        tvCommentComment.setTypeface(jetBrainsMonoMedium)
        tvShareComment.setTypeface(jetBrainsMonoMedium)

        // isLike 0 gives the plain icon and dark text; any other value gives the selected icon and
        // red text.
        if (item.isLike == 0) {
            lottieAnimationView.setImageResource(R.drawable.icon_pk_like)
            tvLikeComment.textColor = Color.parseColor("#1A1A1C")
        } else {
            lottieAnimationView.setImageResource(R.drawable.icon_pk_like_s)
            tvLikeComment.textColor = Color.parseColor("#FA3C48")
        }

        // A zero count shows a label word instead of a number; for example, likeCount 0 shows "赞".
        if (item.likeCount == 0) {
            tvLikeComment.text = "赞"
        } else {
            tvLikeComment.text = NumberFormatUtil.formatCount(item.likeCount)
        }
        if (item.commentCount == 0) {
            tvCommentComment.text = "评论"
        } else {
            tvCommentComment.text = NumberFormatUtil.formatCount(item.commentCount)
        }
        if (item.shareCount == 0) {
            tvShareComment.text = "分享"
        } else {
            tvShareComment.text = NumberFormatUtil.formatCount(item.shareCount)
        }

        val likeContainer = helper.getView<View>(R.id.like_container)
        var lottieAnimationViewInner: View? = null
        // The animation plays on iv_back_topic, which is separate from iv_back_topic_1, the view
        // that holds the static like icon.
        lottieAnimationViewInner = helper.getView<View>(R.id.iv_back_topic)
        likeContainer.setOnClickListener {
            // The position is found at click time with indexOf. It is -1 if the item is gone, and
            // the first match if equal items repeat.
            val pos = data.indexOf(item)
            itemActionListener?.onItemAction(item, pos)
            // The listener is told on every tap, but the animation plays only for a not-yet-liked
            // item when a user is logged in.
            if (item.isLike == 0) {
                if (ServerHandler.isLoggedIn()) {
                    // The cast requires iv_back_topic to be a LottieAnimationView in the layout.
                    playLikeAnimation(lottieAnimationViewInner as LottieAnimationView?)
                }
            }
        }


    }

    fun bindTextContent(
        helper: BaseViewHolder, itemEntity: PKTopicListEntity.Content, tvContent: TextView, ivMoreText: ImageView,
        vTextAlpha: View
    ) {
        val textContent = itemEntity.text
        // 布局完成后再判断文本是否被截断
        tvContent.post {
            toggleContentExpansion(tvContent, helper, itemEntity, textContent, ivMoreText, vTextAlpha)
        }

        // Stores the bind-time position; toggleContentExpansion compares it with the current
        // position, so a run whose row has been rebound does nothing.
        tvContent.tag = helper.adapterPosition
        val llContent = helper.getView<RelativeLayout>(R.id.rl_content)
        // Empty text hides the whole content block.
        if (textContent.length > 0) {
            llContent.visibility = View.VISIBLE
        } else {
            llContent.visibility = View.GONE
        }
    }

    /**
     * Treats the text as truncated when the laid-out text differs from the full text, ignoring
     * case. A missing layout throws, and the error is only logged.
     */
    private fun toggleContentExpansion(
        tvContent: TextView, helper: BaseViewHolder, itemEntity: PKTopicListEntity.Content, textContent: String,
        ivMoreText: ImageView,
        vTextAlpha: View
    ) {
        try {


            if (tvContent.tag != helper.adapterPosition) {
                return
            }
            // Pressed items collapse to 5 lines with an up arrow. The fade and the arrow appear
            // only when the text is still truncated.
            if (itemEntity.isPressed) {
                val maxLines = 5
                tvContent.maxLines = maxLines
                tvContent.text = textContent
                ivMoreText.imageResource = R.drawable.ic_black_arrow_up
                val textViewLineCount = tvContent.layout.text.toString().lowercase(Locale.getDefault())
                val lowerTextContent = textContent.lowercase(Locale.getDefault())
                if (textViewLineCount != lowerTextContent) {
                    vTextAlpha.visibility = View.VISIBLE
                    ivMoreText.visibility = View.VISIBLE
                } else {
                    vTextAlpha.visibility = View.GONE
                    ivMoreText.visibility = View.GONE
                }
            } else {
                // Unpressed items that are truncated expand to 100 lines with a down arrow.
                // Otherwise the fade and the arrow become INVISIBLE, which keeps their space,
                // unlike GONE in the pressed branch.
                val textViewLineCount = tvContent.layout.text.toString().lowercase(Locale.getDefault())
                val lowerTextContent = textContent.lowercase(Locale.getDefault())
                if (textViewLineCount != lowerTextContent) {
                    val maxLines = 100
                    tvContent.maxLines = maxLines
                    tvContent.text = textContent
                    ivMoreText.imageResource = R.drawable.ic_black_arrow_down
                    vTextAlpha.visibility = View.INVISIBLE
                    ivMoreText.visibility = View.VISIBLE
                } else {
                    vTextAlpha.visibility = View.INVISIBLE
                    ivMoreText.visibility = View.INVISIBLE
                }
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
    }

    // 点赞时设置动画
    fun playLikeAnimation(view: LottieAnimationView?) {
        // Skipping a view that is already animating keeps each play to exactly one attached
        // listener.
        if (view != null && !view.isAnimating) {
            view.addAnimatorListener(VisibilityAnimatorListener(view))
            view.playAnimation()
        }
    }

    // 处理动画监听和可见性
    class VisibilityAnimatorListener(private val view: LottieAnimationView) : Animator.AnimatorListener {
        /**
         * Shows the view only while the animation runs. It removes itself on end or cancel, so
         * listeners do not pile up across plays.
         */
        override fun onAnimationStart(animator: Animator) {
            view.visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animator: Animator) {
            view.visibility = View.GONE
            view.removeAnimatorListener(this)
        }

        override fun onAnimationCancel(animator: Animator) {
            view.visibility = View.GONE
            view.removeAnimatorListener(this)
        }

        override fun onAnimationRepeat(animator: Animator) {}
    }

    interface ItemActionListener {
        /**
         * Receives the item and its position as found by indexOf when the like container is
         * tapped.
         */
        fun onItemAction(itemEntity: PKTopicListEntity.Content, position: Int)
    }
}
