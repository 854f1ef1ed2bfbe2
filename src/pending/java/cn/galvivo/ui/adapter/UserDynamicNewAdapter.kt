/*
 * Binds a user's activity feed in a RecyclerView, choosing one of nine row layouts from each
 * entry's itemType. convert() logs an analytics event, fills the shared header (avatar, pendant
 * frame, stamp, counter line), then runs the branch for that type. The video branch sizes the card
 * from the clip's aspect ratio, hands the target to an AutoPlayView and attaches a
 * VideoActionListener; the album and topic branches load photos and stats. bindTextContent,
 * bindTitle and bindLocation hold the steps several branches share. Text and photo work is posted
 * to run after layout and is skipped when the row has since been rebound to another position,
 * which the TextView's tag tracks.
 */
package cn.galvivo.ui.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import analytics2.StatUtil

import cn.galvivo.bean.UserDetailDynamicEntity
import cn.galvivo.modules.main.ui.activity.PhotoMultiPreviewActivity
import cn.galvivo.modules.main.ui.adapter.MainTopicImgAdapter
import cn.galvivo.modules.main.ui.views.AutoPlayView
import cn.galvivo.modules.main.ui.views.GridLayoutItemDecoration
import cn.galvivo.ormlite.OrmliteUtils
import cn.galvivo.util.LogUtil
import cn.galvivo.util.NumberFormatUtil
import cn.galvivo.utilcode.util.DensityUtils
import cn.galvivo.utilcode.util.ScreenUtils
import cn.galvivo.utilcode.util.TimeUtils

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meishu.sdk.R

import app.business.AutoPlayCallback
import app.util2.ImageLoader

import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textColor

import java.util.Date

/**
 * The incoming list is copied with toMutableList, so the adapter edits its own list and later
 * changes to the caller's list are not seen. userId goes only into the analytics map, and source
 * is only passed to AutoPlayView.setTarget. LoadMoreModule adds the library's load-more support to
 * this adapter.
 */
class UserDynamicNewAdapter(data: List<MultiItemEntity>, private var userId: Int, private var source: String?) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data.toMutableList()),LoadMoreModule {

    /**
     * These are view-type ids. Each one is registered with a layout in init and must equal the
     * itemType an entity reports, since that value picks both the inflated layout and the branch
     * convert takes.
     */
    private val TYPE_VIDEO = 1      //视频
    private val TYPE_ALBUM_THREE = 2
    private val TYPE_ALBUM_TWO = 3
    private val TYPE_ALBUM_FOUR = 4 //多图
    private val TYPE_ALBUM_FIRSTBIG = 5 //多图
    private val TYPE_ALBUM_FIRSTBIG_FOUR = 6 //多图
    private val TYPE_ALBUM_FIRST_FIVE = 7//多图
    private val TYPE_TOPIC_IMG = 8//多图
    private val TYPE_ALONE_VIDEO = 0//单视频


    /**
     * This is lateinit and is read only by VideoActionListener.stop. It must be assigned before
     * any single-video row stops playing, or that access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mOnGoDetail: AutoPlayCallback

    /**
     * Every row must be a UserDetailDynamicEntity.Ob, because the unchecked cast throws otherwise.
     * Binding runs in three stages: analytics, the header shared by all layouts, then a when on
     * helper.itemViewType that touches only views the matching layout contains.
     */
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        val itemEntity = item as UserDetailDynamicEntity.Ob
        // itemId reads target.id for the five content-like target types and target.room_id for
        // "live". Any other target_type leaves it at 0. For example, an entry with target_type
        // "album" whose target.id is 88 logs itemId "88".
        var itemId = 0;
        if ("content" == itemEntity.target_type || "video" == itemEntity.target_type || "short" == itemEntity.target_type || "album" == itemEntity.target_type || "new_album" == itemEntity.target_type) {
            itemId = itemEntity.target.id;
        } else if ("live" == itemEntity.target_type) {
            itemId = itemEntity.target.room_id;
        }
        val params = mapOf("Uid" to userId.toString(),
            "itemId" to itemId.toString(),
            "itemType" to itemEntity.target_type,
            "topicId" to itemEntity.topic_id.toString(),
            "relationship" to itemEntity.relationship.toString()

        )
        // This runs on each convert call, so the event repeats every time a row is rebound while
        // scrolling, not only on its first display.
        StatUtil.onEvent(52007006, params)
        val userIconFrame = helper.getView<ImageView>(R.id.iv_user_frame)
        val userIconImage = helper.getView<ImageView>(R.id.iv_user_icon)
        val userName = helper.getView<TextView>(R.id.tv_user_name)
        val videoPlayCount = helper.getView<TextView>(R.id.tv_video_play_count)

        // The !! makes binding throw if the font resource cannot be resolved. The same Typeface is
        // reused for every counter in the branches below.
        val face = ResourcesCompat.getFont(userIconFrame.context, R.font.o_hand)!!
        userName.paint.isFakeBoldText = true
        userName.text = itemEntity.user.name
        //头部区域数据显示
        ImageLoader.loadTransformedImage(userIconImage.context, itemEntity.user.icon_url,
            R.drawable.bg_user_default, 0.5, helper.itemView.resources.getColor(R.color.c_20000000),
            userIconImage)
        // The frame's visibility is keyed on pendant_path, while the image just below is loaded
        // from pendant_url, so the two fields are checked independently.
        if (TextUtils.isEmpty(itemEntity.user.pendant_path)) {
            userIconFrame.visibility = View.GONE
        } else {
            userIconFrame.visibility = View.VISIBLE
        }
        // This load runs whether or not the frame is visible, so a recycled view always gets its
        // frame image replaced.
        ImageLoader.loadImageNoPlaceholder(userIconImage.context, itemEntity.user.pendant_url, R.color.bg_user_default_trans, userIconFrame)
        val StampIv = helper.getView<ImageView>(R.id.iv_stamp)
        val ryHot = helper.getView<ImageView>(R.id.iv_hot)
        // An empty stamp_url hides the stamp. Otherwise the stamp is shown and loaded, which also
        // clears what a recycled row showed before.
        if (itemEntity.user.stamp_url.length > 0) {
            StampIv.visibility = View.VISIBLE
            ImageLoader.loadImageSimple(StampIv.context, itemEntity.user.stamp_url, StampIv)
        } else {
            StampIv.visibility = View.GONE
        }
        val adImg = helper.getView<View>(R.id.iv_ad)
        // The ad view is forced hidden on every bind, so a recycled row cannot keep an ad visible.
        adImg.visibility = View.GONE
        // This picks which count goes before the relative time. Single videos use play_count,
        // TYPE_VIDEO uses member_count, and every other layout uses browse_count. The time string
        // comes from turning item.time into millis, wrapping it in a Date and formatting it with
        // OrmliteUtils.getMySringTime.
        when (helper.itemViewType) {
            TYPE_ALONE_VIDEO -> {
                videoPlayCount.text = itemEntity.target.play_count.toString() + "次播放" + "     " + OrmliteUtils.getMySringTime(Date(TimeUtils.toMillis(itemEntity.time)))
            }
            TYPE_VIDEO -> {
                // Only an option equal to "live" gets the watching-now suffix. Every other option,
                // including null, falls to the watched suffix.
                if (itemEntity.option.equals("live")) {
                    videoPlayCount.text = itemEntity.target.member_count.toString() + "人正在观看" + "     " + OrmliteUtils.getMySringTime(Date(TimeUtils.toMillis(itemEntity.time)))
                } else {
                    videoPlayCount.text = itemEntity.target.member_count.toString() + "人看过" + "     " + OrmliteUtils.getMySringTime(Date(TimeUtils.toMillis(itemEntity.time)))
                }
            }
            else -> {
                videoPlayCount.text = itemEntity.target.browse_count.toString() + "次浏览" + "     " + OrmliteUtils.getMySringTime(Date(TimeUtils.toMillis(itemEntity.time)))
            }
        }
        // Each branch first looks up views by id, so it must run only for the layout registered
        // for that type in init. A view id the layout lacks would make getView throw.
        when (helper.itemViewType) {
            TYPE_ALONE_VIDEO -> {
                val videoLikeCount = helper.getView<TextView>(R.id.tv_like)
                val videoLikeIcon = helper.getView<ImageView>(R.id.iv_like)
                val videoDiscussCount = helper.getView<TextView>(R.id.tv_discuss)
                val videoDiscuss = helper.getView<ImageView>(R.id.iv_discuss)
                val videoPosition = helper.getView<TextView>(R.id.tv_video_position)
                val videoLocation = helper.getView<ImageView>(R.id.iv_location)
                val stampImage = helper.getView<ImageView>(R.id.iv_stamp)
                //分享
                val videoShareCount = helper.getView<TextView>(R.id.tv_share)
                val videoShare = helper.getView<ImageView>(R.id.iv_share)
                val hotImage = helper.getView<ImageView>(R.id.iv_hot)
                //话题
                val rlTopic = helper.getView<LinearLayout>(R.id.rl_topic)
                val tvTopic = helper.getView<TextView>(R.id.tv_topic)
                // The stat counters and the position text share the font loaded above.
                videoLikeCount.typeface = face
                videoDiscussCount.typeface = face
                videoShareCount.typeface = face
                videoPosition.typeface = face
                // The topic row collapses with GONE when topic is empty, so it takes no space.
                if (itemEntity.topic.length > 0) {
                    rlTopic.visibility = View.VISIBLE
                    tvTopic.text = itemEntity.topic.toString()
                } else {
                    rlTopic.visibility = View.GONE
                }
                // The hot badge shows only for a non-empty hot_url. The same ImageView is passed
                // to VideoActionListener, whose start() hides it once playback begins.
                if (itemEntity.target.hot_url != "") {
                    hotImage.visibility = View.VISIBLE
                    ImageLoader.loadImageSimple(hotImage.context, itemEntity.target.hot_url, hotImage)
                } else {
                    hotImage.visibility = View.GONE
                }
                // A liked value of 0 means not liked and gets the grey icon and text. Any other
                // value, not just 1, gets the red pair.
                if (itemEntity.liked == 0) {
                    videoLikeIcon.setImageResource(R.drawable.icon_v2_home_list_index_like)
                    videoLikeCount.textColor = Color.parseColor("#525358")
                } else {
                    videoLikeIcon.setImageResource(R.drawable.icon_v2_home_list_index_like_red)
                    videoLikeCount.textColor = Color.parseColor("#FC4E3A")
                }
                // A zero count shows a fixed label instead of the number. Non-zero counts go
                // through NumberFormatUtil.formatCount.
                if (itemEntity.like_count == 0) {
                    videoLikeCount.text = "点赞"
                } else {
                    videoLikeCount.text = NumberFormatUtil.formatCount(itemEntity.like_count)
                }
                if (itemEntity.comments_count == 0) {
                    videoDiscussCount.text = "评论"
                } else {
                    videoDiscussCount.text = NumberFormatUtil.formatCount(itemEntity.comments_count)
                }
                if (itemEntity.share_count == 0) {
                    videoShareCount.text = "转发"
                } else {
                    videoShareCount.text = NumberFormatUtil.formatCount(itemEntity.share_count)
                }
                val aplayView = helper.getView<AutoPlayView>(R.id.rv_autoplay)
                val mCardView = helper.getView<CardView>(R.id.cv_target_user)
                val textContent = helper.getView<TextView>(R.id.tv_text_content)
                val alphaContent = helper.getView<View>(R.id.v_alpha)
                // bindTextContent posts its work and checks tvContent.tag against the adapter
                // position. Setting the tag here again keeps this row's posted runnables valid.
                bindTextContent(helper, itemEntity, textContent, helper.getView<ImageView>(R.id.iv_more_text), alphaContent)


                //刷新数据显示
                textContent.tag = helper.adapterPosition
                // The target and source must be handed to the player before its size and listener
                // are set below.
                aplayView.setTarget(itemEntity.target, source)
                val layoutParams = mCardView.layoutParams
                val viewParams = aplayView.layoutParams
                val width = itemEntity.target.mp4_width
                val height = itemEntity.target.mp4_height
                val screenWidth = ScreenUtils.getScreenWidth()
                var dstWidth = 0.0
                var dstHeight = 0.0
                // The ratio is a Double division, so a zero height gives no exception. A positive
                // width over 0 gives Infinity, which lands in the first branch. A 0 by 0 clip
                // gives NaN, which matches no branch and leaves the card at 0 by 0.
                val ratio = width.toDouble() / height.toDouble()
                // 按宽高比分档计算卡片的显示尺寸
                if (ratio >= 1.6842105263157894) {
                    dstWidth = screenWidth - DensityUtils.dpToPx(16 * 2f).toDouble()
                    dstHeight = 9 * dstWidth / 16
                } else if (ratio < 1.6842105263157894 && ratio >= 1.3333333333333333) {
                    dstWidth = (screenWidth - DensityUtils.dpToPx(16 * 2f).toDouble()) * 3 / 4
                    dstHeight = 3 * dstWidth / 4
                } else if (ratio < 1.3333333333333333 && ratio >= 1.0) {
                    dstWidth = (screenWidth - DensityUtils.dpToPx(16 * 2f).toDouble()) * 3 / 5
                    dstHeight = dstWidth
                } else if (ratio < 1.0 && ratio > 0.782608695652174) {
                    dstWidth = (screenWidth - DensityUtils.dpToPx(16 * 2f).toDouble()) * 3 / 5
                    dstHeight = dstWidth
                } else if (ratio <= 0.782608695652174 && ratio > 0.5625) {
                    dstWidth = (screenWidth - DensityUtils.dpToPx(16 * 2f).toDouble()) * 9 / 16
                    dstHeight = 4.0 / 3 * dstWidth
                } else if (ratio <= 0.5625 && ratio > 0.46153846153846156) {
                    dstWidth = (screenWidth - DensityUtils.dpToPx(16 * 2f).toDouble()) * 27 / 64
                    dstHeight = 16 * dstWidth / 9
                } else if (ratio <= 0.46153846153846156) {
                    dstWidth = (screenWidth - DensityUtils.dpToPx(16 * 2f).toDouble()) * 27 / 64
                    dstHeight = 19.5 * dstWidth / 9
                }
                // toInt truncates, so 553.5 becomes 553. The card and the player get identical
                // sizes so the video fills the card exactly. Reassigning layoutParams is what
                // makes the view request a new layout.
                layoutParams.width = dstWidth.toInt()
                layoutParams.height = dstHeight.toInt()
                mCardView.layoutParams = layoutParams
                viewParams.width = dstWidth.toInt()
                viewParams.height = dstHeight.toInt()
                aplayView.layoutParams = viewParams
                // A new listener is built on each bind and captures this row's entity and hot
                // badge, which keeps callbacks from a recycled view tied to the current entry.
                aplayView.setMOnClickEventListener(VideoActionListener(hotImage, itemEntity, this@UserDynamicNewAdapter))
                // A state of 0 stops the player and 1 plays or resumes it. Any other value leaves
                // the player as it was.
                when (itemEntity.state) {
                    0 -> aplayView.stopPlayback()
                    1 -> aplayView.resumeOrPlay()
                }

            }
            TYPE_VIDEO -> {
                // TYPE_VIDEO rows show a cover image and labels with no inline player, and they
                // have no stat counters to fill.
                val coverView = helper.getView<TextView>(R.id.commercialId);
                val videoCoverImage = helper.getView<ImageView>(R.id.iv_bg)
                val videoLabelImage = helper.getView<ImageView>(R.id.iv_lab)
                val liveLabel = helper.getView<View>(R.id.v_video_label)
                ImageLoader.loadImageSimple(videoCoverImage.context, itemEntity.target.logo_path, videoCoverImage)
                // "live" shows the live label and its background, and "live_playback" hides the
                // label and uses the other background. For any other option neither view is set
                // here, so a recycled row keeps what its last bind set.
                if (itemEntity.option.equals("live")) {
                    liveLabel.visibility = View.VISIBLE
                    coverView.setBackgroundResource(R.drawable.shape_recording_background)
                } else if (itemEntity.option.equals("live_playback")) {
                    coverView.setBackgroundResource(R.drawable.bg_review_background)
                    liveLabel.visibility = View.GONE
                }
                // The tag icon follows the same rule as the stamp: it is hidden when the URL is
                // empty and shown and loaded otherwise.
                if (itemEntity.tag_icon_url.length > 0) {
                    videoLabelImage.visibility = View.VISIBLE
                    ImageLoader.loadImageSimple(videoLabelImage.context, itemEntity.tag_icon_url, videoLabelImage)
                } else {
                    videoLabelImage.visibility = View.GONE
                }

                val textContent = helper.getView<TextView>(R.id.tv_text_content)
                val alphaContent = helper.getView<View>(R.id.v_alpha)
                bindTextContent(helper, itemEntity, textContent, helper.getView<ImageView>(R.id.iv_more_text), alphaContent)

            }
            // This branch fills only the counters, text, title and location, and loads no photos
            // itself.
            TYPE_ALBUM_THREE -> {

                val videoLikeCount = helper.getView<TextView>(R.id.tv_like)
                val videoLikeIcon = helper.getView<ImageView>(R.id.iv_like)
                val videoDiscussCount = helper.getView<TextView>(R.id.tv_discuss)
                val videoDiscuss = helper.getView<ImageView>(R.id.iv_discuss)
                //分享
                val videoShareCount = helper.getView<TextView>(R.id.tv_share)
                val videoShare = helper.getView<ImageView>(R.id.iv_share)

                //话题
                val rlTopic = helper.getView<LinearLayout>(R.id.rl_topic)
                val tvTopic = helper.getView<TextView>(R.id.tv_topic)
                videoLikeCount.typeface = face
                videoDiscussCount.typeface = face
                videoShareCount.typeface = face
                if (itemEntity.topic.length > 0) {
                    rlTopic.visibility = View.VISIBLE
                    tvTopic.text = itemEntity.topic.toString()
                } else {
                    rlTopic.visibility = View.GONE
                }
                if (itemEntity.liked == 0) {
                    videoLikeIcon.setImageResource(R.drawable.icon_v2_home_list_index_like)
                    videoLikeCount.textColor = Color.parseColor("#525358")
                } else {
                    videoLikeIcon.setImageResource(R.drawable.icon_v2_home_list_index_like_red)
                    videoLikeCount.textColor = Color.parseColor("#FC4E3A")
                }
                if (itemEntity.like_count == 0) {
                    videoLikeCount.text = "点赞"
                } else {
                    videoLikeCount.text = NumberFormatUtil.formatCount(itemEntity.like_count)
                }
                if (itemEntity.comments_count == 0) {
                    videoDiscussCount.text = "评论"
                } else {
                    videoDiscussCount.text = NumberFormatUtil.formatCount(itemEntity.comments_count)
                }
                if (itemEntity.share_count == 0) {
                    videoShareCount.text = "转发"
                } else {
                    videoShareCount.text = NumberFormatUtil.formatCount(itemEntity.share_count)
                }

                val textContent = helper.getView<TextView>(R.id.tv_text_content)
                val alphaContent = helper.getView<View>(R.id.v_alpha)
                bindTextContent(helper, itemEntity, textContent, helper.getView<ImageView>(R.id.iv_more_text), alphaContent)

                bindTitle(helper, itemEntity)
                bindLocation(helper, itemEntity)
            }
            TYPE_ALBUM_TWO -> {
                val videoLikeCount = helper.getView<TextView>(R.id.tv_like)
                val videoLikeIcon = helper.getView<ImageView>(R.id.iv_like)
                val videoDiscussCount = helper.getView<TextView>(R.id.tv_discuss)
                val videoDiscuss = helper.getView<ImageView>(R.id.iv_discuss)
                //分享
                val videoShareCount = helper.getView<TextView>(R.id.tv_share)
                val videoShare = helper.getView<ImageView>(R.id.iv_share)
                //话题
                val rlTopic = helper.getView<LinearLayout>(R.id.rl_topic)
                val tvTopic = helper.getView<TextView>(R.id.tv_topic)
                videoLikeCount.typeface = face
                videoDiscussCount.typeface = face
                videoShareCount.typeface = face
                if (itemEntity.topic.length > 0) {
                    rlTopic.visibility = View.VISIBLE
                    tvTopic.text = itemEntity.topic.toString()
                } else {
                    rlTopic.visibility = View.GONE
                }
                if (itemEntity.liked == 0) {
                    videoLikeIcon.setImageResource(R.drawable.icon_v2_home_list_index_like)
                    videoLikeCount.textColor = Color.parseColor("#525358")
                } else {
                    videoLikeIcon.setImageResource(R.drawable.icon_v2_home_list_index_like_red)
                    videoLikeCount.textColor = Color.parseColor("#FC4E3A")
                }
                if (itemEntity.like_count == 0) {
                    videoLikeCount.text = "点赞"
                } else {
                    videoLikeCount.text = NumberFormatUtil.formatCount(itemEntity.like_count)
                }
                if (itemEntity.comments_count == 0) {
                    videoDiscussCount.text = "评论"
                } else {
                    videoDiscussCount.text = NumberFormatUtil.formatCount(itemEntity.comments_count)
                }
                if (itemEntity.share_count == 0) {
                    videoShareCount.text = "转发"
                } else {
                    videoShareCount.text = NumberFormatUtil.formatCount(itemEntity.share_count)
                }
                // This branch shows a single image whose card is sized from pic_width and
                // pic_height with the same ratio bands used for single videos.
                val ivContent = helper.getView<ImageView>(R.id.iv_bg)
                val mCardView = helper.getView<CardView>(R.id.cv_target_user)
                val tvContent = helper.getView<TextView>(R.id.tv_text_content)
                val alphaContent = helper.getView<View>(R.id.v_alpha)
                bindTextContent(helper, itemEntity, tvContent, helper.getView<ImageView>(R.id.iv_more_text), alphaContent)

                //刷新数据显示
                tvContent.tag = helper.adapterPosition
                // The load is posted, and it runs only if the tag set just above still matches the
                // position, so a row rebound elsewhere before the post runs does not get this
                // entry's photo. photos must hold at least one item, or get(0) throws.
                tvContent.post {
                    if (tvContent.tag == helper.adapterPosition) {
                        ImageLoader.loadImageSimple(ivContent.context, itemEntity.target.photos.get(0).logo_path, ivContent)
                    }
                }
                val layoutParams = mCardView.layoutParams
                val viewParams = ivContent.layoutParams
                // These are photo dimensions, not the mp4 fields used by the video branch. The
                // same zero and NaN behaviour of the ratio applies.
                val width = itemEntity.target.pic_width
                val height = itemEntity.target.pic_height
                var dstWidth = 0.0
                var dstHeight = 0.0
                val screenWidth = ScreenUtils.getScreenWidth()
                val ratio = width.toDouble() / height.toDouble()
                // 按宽高比分档计算卡片的显示尺寸
                if (ratio >= 1.6842105263157894) {
                    dstWidth = screenWidth - DensityUtils.dpToPx(16 * 2f).toDouble()
                    dstHeight = 9 * dstWidth / 16
                } else if (ratio < 1.6842105263157894 && ratio >= 1.3333333333333333) {
                    dstWidth = (screenWidth - DensityUtils.dpToPx(16 * 2f).toDouble()) * 3 / 4
                    dstHeight = 3 * dstWidth / 4
                } else if (ratio < 1.3333333333333333 && ratio >= 1.0) {
                    dstWidth = (screenWidth - DensityUtils.dpToPx(16 * 2f).toDouble()) * 3 / 5
                    dstHeight = dstWidth
                } else if (ratio < 1.0 && ratio > 0.782608695652174) {
                    dstWidth = (screenWidth - DensityUtils.dpToPx(16 * 2f).toDouble()) * 3 / 5
                    dstHeight = dstWidth
                } else if (ratio <= 0.782608695652174 && ratio > 0.5625) {
                    dstWidth = (screenWidth - DensityUtils.dpToPx(16 * 2f).toDouble()) * 9 / 16
                    dstHeight = 4.0 / 3 * dstWidth
                } else if (ratio <= 0.5625 && ratio > 0.46153846153846156) {
                    dstWidth = (screenWidth - DensityUtils.dpToPx(16 * 2f).toDouble()) * 27 / 64
                    dstHeight = 16 * dstWidth / 9
                } else if (ratio <= 0.46153846153846156) {
                    dstWidth = (screenWidth - DensityUtils.dpToPx(16 * 2f).toDouble()) * 27 / 64
                    dstHeight = 19.5 * dstWidth / 9
                }
                layoutParams.width = dstWidth.toInt()
                layoutParams.height = dstHeight.toInt()
                mCardView.layoutParams = layoutParams

                viewParams.width = dstWidth.toInt()
                viewParams.height = dstHeight.toInt()
                // Both the card and the image are set to the same truncated size, matching the
                // video branch.
                ivContent.layoutParams = viewParams

                bindTitle(helper, itemEntity)
                bindLocation(helper, itemEntity)
            }
            TYPE_ALBUM_FOUR -> {
                val videoLikeCount = helper.getView<TextView>(R.id.tv_like)
                val videoLikeIcon = helper.getView<ImageView>(R.id.iv_like)
                val videoDiscussCount = helper.getView<TextView>(R.id.tv_discuss)
                val videoDiscuss = helper.getView<ImageView>(R.id.iv_discuss)
                //分享
                val videoShareCount = helper.getView<TextView>(R.id.tv_share)
                val videoShare = helper.getView<ImageView>(R.id.iv_share)
                //话题
                val rlTopic = helper.getView<LinearLayout>(R.id.rl_topic)
                val tvTopic = helper.getView<TextView>(R.id.tv_topic)
                videoLikeCount.typeface = face
                videoDiscussCount.typeface = face
                videoShareCount.typeface = face
                if (itemEntity.topic.length > 0) {
                    rlTopic.visibility = View.VISIBLE
                    tvTopic.text = itemEntity.topic.toString()
                } else {
                    rlTopic.visibility = View.GONE
                }
                if (itemEntity.liked == 0) {
                    videoLikeIcon.setImageResource(R.drawable.icon_v2_home_list_index_like)
                    videoLikeCount.textColor = Color.parseColor("#525358")
                } else {
                    videoLikeIcon.setImageResource(R.drawable.icon_v2_home_list_index_like_red)
                    videoLikeCount.textColor = Color.parseColor("#FC4E3A")
                }
                if (itemEntity.like_count == 0) {
                    videoLikeCount.text = "点赞"
                } else {
                    videoLikeCount.text = NumberFormatUtil.formatCount(itemEntity.like_count)
                }
                if (itemEntity.comments_count == 0) {
                    videoDiscussCount.text = "评论"
                } else {
                    videoDiscussCount.text = NumberFormatUtil.formatCount(itemEntity.comments_count)
                }
                if (itemEntity.share_count == 0) {
                    videoShareCount.text = "转发"
                } else {
                    videoShareCount.text = NumberFormatUtil.formatCount(itemEntity.share_count)
                }
                // This layout fills two image views, so target.photos needs at least two entries.
                // A shorter list throws IndexOutOfBounds from convert, and nothing catches it
                // there.
                val rvContent = helper.getView<ImageView>(R.id.rv_content)
                val rvContent1 = helper.getView<ImageView>(R.id.rv_content1)

                val textContent = helper.getView<TextView>(R.id.tv_text_content)
                val alphaContent = helper.getView<View>(R.id.v_alpha)
                bindTextContent(helper, itemEntity, textContent, helper.getView<ImageView>(R.id.iv_more_text), alphaContent)

                ImageLoader.loadImageSimple(rvContent.context, itemEntity.target.photos.get(0).logo_path, rvContent)
                ImageLoader.loadImageSimple(rvContent.context, itemEntity.target.photos.get(1).logo_path, rvContent1)

                bindTitle(helper, itemEntity)
                bindLocation(helper, itemEntity)
            }
            TYPE_ALBUM_FIRSTBIG -> {
                val videoLikeCount = helper.getView<TextView>(R.id.tv_like)
                val videoLikeIcon = helper.getView<ImageView>(R.id.iv_like)
                val videoDiscussCount = helper.getView<TextView>(R.id.tv_discuss)
                val videoDiscuss = helper.getView<ImageView>(R.id.iv_discuss)
                //分享
                val videoShareCount = helper.getView<TextView>(R.id.tv_share)
                val videoShare = helper.getView<ImageView>(R.id.iv_share)
                val tvLucky = helper.getView<TextView>(R.id.tv_lucky)
                //话题
                val rlTopic = helper.getView<LinearLayout>(R.id.rl_topic)
                val tvTopic = helper.getView<TextView>(R.id.tv_topic)
                videoLikeCount.typeface = face
                videoDiscussCount.typeface = face
                videoShareCount.typeface = face
                if (itemEntity.topic.length > 0) {
                    rlTopic.visibility = View.VISIBLE
                    tvTopic.text = itemEntity.topic.toString()
                } else {
                    rlTopic.visibility = View.GONE
                }
                if (itemEntity.liked == 0) {
                    videoLikeIcon.setImageResource(R.drawable.icon_v2_home_list_index_like)
                    videoLikeCount.textColor = Color.parseColor("#525358")
                } else {
                    videoLikeIcon.setImageResource(R.drawable.icon_v2_home_list_index_like_red)
                    videoLikeCount.textColor = Color.parseColor("#FC4E3A")
                }
                if (itemEntity.like_count == 0) {
                    videoLikeCount.text = "点赞"
                } else {
                    videoLikeCount.text = NumberFormatUtil.formatCount(itemEntity.like_count)
                }
                if (itemEntity.comments_count == 0) {
                    videoDiscussCount.text = "评论"
                } else {
                    videoDiscussCount.text = NumberFormatUtil.formatCount(itemEntity.comments_count)
                }
                if (itemEntity.share_count == 0) {
                    videoShareCount.text = "转发"
                } else {
                    videoShareCount.text = NumberFormatUtil.formatCount(itemEntity.share_count)
                }
                val rvContent = helper.getView<ImageView>(R.id.rv_content)
                val rvContent1 = helper.getView<ImageView>(R.id.rv_content1)
                val rvContent2 = helper.getView<ImageView>(R.id.rv_content2)

                val textContent = helper.getView<TextView>(R.id.tv_text_content)
                val alphaContent = helper.getView<View>(R.id.v_alpha)
                bindTextContent(helper, itemEntity, textContent, helper.getView<ImageView>(R.id.iv_more_text), alphaContent)
                // The first-big layout reads photos 0 to 2, so it needs at least three photos.
                // These loads are not posted or guarded by the tag.
                ImageLoader.loadImageSimple(rvContent.context, itemEntity.target.photos.get(0).logo_path, rvContent)
                ImageLoader.loadImageSimple(rvContent.context, itemEntity.target.photos.get(1).logo_path, rvContent1)
                ImageLoader.loadImageSimple(rvContent.context, itemEntity.target.photos.get(2).logo_path, rvContent2)

                bindTitle(helper, itemEntity)
                bindLocation(helper, itemEntity)
            }
            TYPE_ALBUM_FIRSTBIG_FOUR -> {
                val videoLikeCount = helper.getView<TextView>(R.id.tv_like)
                val videoLikeIcon = helper.getView<ImageView>(R.id.iv_like)
                val videoDiscussCount = helper.getView<TextView>(R.id.tv_discuss)
                val videoDiscuss = helper.getView<ImageView>(R.id.iv_discuss)
                //分享
                val videoShareCount = helper.getView<TextView>(R.id.tv_share)
                val videoShare = helper.getView<ImageView>(R.id.iv_share)
                val tvLucky = helper.getView<TextView>(R.id.tv_lucky)
                //话题
                val rlTopic = helper.getView<LinearLayout>(R.id.rl_topic)
                val tvTopic = helper.getView<TextView>(R.id.tv_topic)
                videoLikeCount.typeface = face
                videoDiscussCount.typeface = face
                videoShareCount.typeface = face
                if (itemEntity.topic.length > 0) {
                    rlTopic.visibility = View.VISIBLE
                    tvTopic.text = itemEntity.topic.toString()
                } else {
                    rlTopic.visibility = View.GONE
                }
                if (itemEntity.liked == 0) {
                    videoLikeIcon.setImageResource(R.drawable.icon_v2_home_list_index_like)
                    videoLikeCount.textColor = Color.parseColor("#525358")
                } else {
                    videoLikeIcon.setImageResource(R.drawable.icon_v2_home_list_index_like_red)
                    videoLikeCount.textColor = Color.parseColor("#FC4E3A")
                }
                if (itemEntity.like_count == 0) {
                    videoLikeCount.text = "点赞"
                } else {
                    videoLikeCount.text = NumberFormatUtil.formatCount(itemEntity.like_count)
                }
                if (itemEntity.comments_count == 0) {
                    videoDiscussCount.text = "评论"
                } else {
                    videoDiscussCount.text = NumberFormatUtil.formatCount(itemEntity.comments_count)
                }
                if (itemEntity.share_count == 0) {
                    videoShareCount.text = "转发"
                } else {
                    videoShareCount.text = NumberFormatUtil.formatCount(itemEntity.share_count)
                }
                val rvContent = helper.getView<ImageView>(R.id.rv_content)
                val rvContent1 = helper.getView<ImageView>(R.id.rv_content1)
                val rvContent2 = helper.getView<ImageView>(R.id.rv_content2)
                val rvContent3 = helper.getView<ImageView>(R.id.rv_content3)
                val textContent = helper.getView<TextView>(R.id.tv_text_content)
                val alphaContent = helper.getView<View>(R.id.v_alpha)
                bindTextContent(helper, itemEntity, textContent, helper.getView<ImageView>(R.id.iv_more_text), alphaContent)
                // This layout reads photos 0 to 3, so it needs at least four entries.
                ImageLoader.loadImageSimple(rvContent.context, itemEntity.target.photos.get(0).logo_path, rvContent)
                ImageLoader.loadImageSimple(rvContent.context, itemEntity.target.photos.get(1).logo_path, rvContent1)
                ImageLoader.loadImageSimple(rvContent.context, itemEntity.target.photos.get(2).logo_path, rvContent2)
                ImageLoader.loadImageSimple(rvContent.context, itemEntity.target.photos.get(3).logo_path, rvContent3)

                bindTitle(helper, itemEntity)
                bindLocation(helper, itemEntity)
            }
            TYPE_ALBUM_FIRST_FIVE -> {
                val videoLikeCount = helper.getView<TextView>(R.id.tv_like)
                val videoLikeIcon = helper.getView<ImageView>(R.id.iv_like)
                val videoDiscussCount = helper.getView<TextView>(R.id.tv_discuss)
                val videoDiscuss = helper.getView<ImageView>(R.id.iv_discuss)
                //分享
                val videoShareCount = helper.getView<TextView>(R.id.tv_share)
                val videoShare = helper.getView<ImageView>(R.id.iv_share)
                val tvLucky = helper.getView<TextView>(R.id.tv_lucky)
                //话题
                val rlTopic = helper.getView<LinearLayout>(R.id.rl_topic)
                val tvTopic = helper.getView<TextView>(R.id.tv_topic)
                videoLikeCount.typeface = face
                videoDiscussCount.typeface = face
                videoShareCount.typeface = face
                if (itemEntity.topic.length > 0) {
                    rlTopic.visibility = View.VISIBLE
                    tvTopic.text = itemEntity.topic.toString()
                } else {
                    rlTopic.visibility = View.GONE
                }
                if (itemEntity.liked == 0) {
                    videoLikeIcon.setImageResource(R.drawable.icon_v2_home_list_index_like)
                    videoLikeCount.textColor = Color.parseColor("#525358")
                } else {
                    videoLikeIcon.setImageResource(R.drawable.icon_v2_home_list_index_like_red)
                    videoLikeCount.textColor = Color.parseColor("#FC4E3A")
                }
                if (itemEntity.like_count == 0) {
                    videoLikeCount.text = "点赞"
                } else {
                    videoLikeCount.text = NumberFormatUtil.formatCount(itemEntity.like_count)
                }
                if (itemEntity.comments_count == 0) {
                    videoDiscussCount.text = "评论"
                } else {
                    videoDiscussCount.text = NumberFormatUtil.formatCount(itemEntity.comments_count)
                }
                if (itemEntity.share_count == 0) {
                    videoShareCount.text = "转发"
                } else {
                    videoShareCount.text = NumberFormatUtil.formatCount(itemEntity.share_count)
                }
                val rvContent = helper.getView<ImageView>(R.id.rv_content)
                val rvContent1 = helper.getView<ImageView>(R.id.rv_content1)
                val rvContent2 = helper.getView<ImageView>(R.id.rv_content2)
                val rvContent3 = helper.getView<ImageView>(R.id.rv_content3)
                val rvContent4 = helper.getView<ImageView>(R.id.rv_content4)
                val textContent = helper.getView<TextView>(R.id.tv_text_content)
                val alphaContent = helper.getView<View>(R.id.v_alpha)
                bindTextContent(helper, itemEntity, textContent, helper.getView<ImageView>(R.id.iv_more_text), alphaContent)

                // This layout reads photos 0 to 4, so it needs at least five entries.
                ImageLoader.loadImageSimple(rvContent.context, itemEntity.target.photos.get(0).logo_path, rvContent)
                ImageLoader.loadImageSimple(rvContent.context, itemEntity.target.photos.get(1).logo_path, rvContent1)
                ImageLoader.loadImageSimple(rvContent.context, itemEntity.target.photos.get(2).logo_path, rvContent2)
                ImageLoader.loadImageSimple(rvContent.context, itemEntity.target.photos.get(3).logo_path, rvContent3)
                ImageLoader.loadImageSimple(rvContent.context, itemEntity.target.photos.get(4).logo_path, rvContent4)

                bindTitle(helper, itemEntity)
                bindLocation(helper, itemEntity)
            }
            TYPE_TOPIC_IMG -> {
                val videoLikeCount = helper.getView<TextView>(R.id.tv_like)
                val videoLikeIcon = helper.getView<ImageView>(R.id.iv_like)
                val videoDiscussCount = helper.getView<TextView>(R.id.tv_discuss)
                val videoDiscuss = helper.getView<ImageView>(R.id.iv_discuss)
                //分享
                val videoShareCount = helper.getView<TextView>(R.id.tv_share)
                val videoShare = helper.getView<ImageView>(R.id.iv_share)
                val tvLucky = helper.getView<TextView>(R.id.tv_lucky)
                //话题
                val rlTopic = helper.getView<LinearLayout>(R.id.rl_topic)
                val tvTopic = helper.getView<TextView>(R.id.tv_topic)
                videoLikeCount.typeface = face
                videoDiscussCount.typeface = face
                videoShareCount.typeface = face
                if (itemEntity.topic.length > 0) {
                    rlTopic.visibility = View.VISIBLE
                    tvTopic.text = itemEntity.topic.toString()
                } else {
                    rlTopic.visibility = View.GONE
                }
                if (itemEntity.liked == 0) {
                    videoLikeIcon.setImageResource(R.drawable.icon_v2_home_list_index_like)
                    videoLikeCount.textColor = Color.parseColor("#525358")
                } else {
                    videoLikeIcon.setImageResource(R.drawable.icon_v2_home_list_index_like_red)
                    videoLikeCount.textColor = Color.parseColor("#FC4E3A")
                }
                if (itemEntity.like_count == 0) {
                    videoLikeCount.text = "点赞"
                } else {
                    videoLikeCount.text = NumberFormatUtil.formatCount(itemEntity.like_count)
                }
                if (itemEntity.comments_count == 0) {
                    videoDiscussCount.text = "评论"
                } else {
                    videoDiscussCount.text = NumberFormatUtil.formatCount(itemEntity.comments_count)
                }
                if (itemEntity.share_count == 0) {
                    videoShareCount.text = "转发"
                } else {
                    videoShareCount.text = NumberFormatUtil.formatCount(itemEntity.share_count)
                }
                val textContent = helper.getView<TextView>(R.id.tv_text_content)
                val alphaContent = helper.getView<View>(R.id.v_alpha)
                bindTextContent(helper, itemEntity, textContent, helper.getView<ImageView>(R.id.iv_more_text), alphaContent)
                //九宫格
                val recyclerView = helper.getView<RecyclerView>(R.id.topic_img_list)
                val layoutmanager = GridLayoutManager(recyclerView.context, 3, RecyclerView.VERTICAL, false)
                recyclerView.layoutManager = layoutmanager
                // The tag marks a RecyclerView that has already been decorated. Only the first
                // bind of a given view adds the decoration, so rebinding does not stack spacing.
                if(null==recyclerView.tag){
                    recyclerView.addItemDecoration(GridLayoutItemDecoration())
                }
                recyclerView.tag = itemEntity.quan_id
                // A new inner adapter is made on each bind from the photos' logo_path values, so
                // the grid always reflects the current entry.
                val adapter = MainTopicImgAdapter(itemEntity.target.photos.map { it.logo_path }.toList())
                // A tap opens the preview with the photo_path list rather than the logo_path
                // thumbnails, starting at the tapped position. It casts item again but reads the
                // same entity as itemEntity.
                adapter.setOnItemChildClickListener { adapter, view, position ->
                    when (view.id) {
                        R.id.main_topic_img ->
                            PhotoMultiPreviewActivity.showActivity(helper.itemView.context, ArrayList((item as UserDetailDynamicEntity.Ob).target.photos.map {
                                it.photo_path
                            }), false, false, position, true)
                    }
                }
                recyclerView.adapter = adapter
                // With nested scrolling off, drags on the grid scroll the outer feed instead.
                recyclerView.isNestedScrollingEnabled = false
                bindTitle(helper, itemEntity)
                bindLocation(helper, itemEntity)

            }

        }

    }

    /**
     * Fills the position text and shows its row only when fullName is non-empty. Any exception
     * thrown here is logged and swallowed, so binding continues with the row as it was.
     */
    fun bindLocation(helper: BaseViewHolder, ob: UserDetailDynamicEntity.Ob) {
        try {
            val mPosition = helper.getView<TextView>(R.id.tv_position)
            mPosition.text = ob.target.location.fullName
            val rlTopic = helper.getView<LinearLayout>(R.id.rl_position)
            if (ob.target.location.fullName.length > 0) {
                rlTopic.visibility = View.VISIBLE
            } else {
                rlTopic.visibility = View.GONE
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    /**
     * Hides the title when it is empty after trimming, but still sets the text either way. Errors
     * are logged and swallowed like in bindLocation.
     */
    fun bindTitle(helper: BaseViewHolder, ob: UserDetailDynamicEntity.Ob) {
        try {
            val tvTitle = helper.getView<TextView>(R.id.tv_title)
            if (TextUtils.isEmpty(ob.target.title.trim())) {
                tvTitle.visibility = View.GONE
            } else {
                tvTitle.visibility = View.VISIBLE
            }
            tvTitle.paint.isFakeBoldText = true
            tvTitle.text = ob.target.title
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    /**
     * Chooses the row's body text by itemType and shows or hides the content block at once. The
     * collapse and expand state is applied later in a posted runnable, because it needs the
     * TextView's layout. Both the runnable and the stale-row check depend on tvContent.tag being
     * the adapter position.
     */
    fun bindTextContent(helper: BaseViewHolder, itemEntity: UserDetailDynamicEntity.Ob, tvContent: TextView, ivMoreText: ImageView, vTextAlpha: View) {
        // itemType 0, the TYPE_ALONE_VIDEO value, reads target.name. itemType 1, TYPE_VIDEO, reads
        // target.title, and every album or topic row reads target.content.
        val textContent: String = when {
            itemEntity.itemType == 0 -> itemEntity.target.name
            itemEntity.itemType == 1 -> itemEntity.target.title
            else -> itemEntity.target.content
        }
        tvContent.post {
            try {
                // If the view was rebound to another position before this ran, the work is dropped
                // so it cannot overwrite the newer row.
                if (tvContent.tag != helper.adapterPosition) {
                    return@post
                }
                // When is_pressed is true, the text is clamped to two lines with the up arrow. The
                // fade overlay and arrow show only if the laid-out text differs from the full
                // text.
                if (itemEntity.is_pressed) {
                    tvContent.maxLines = 2
                    tvContent.text = textContent
                    ivMoreText.imageResource = R.drawable.live_text_up
                    // The comparison lowercases both sides, so it ignores case. Any exception, for
                    // example from reading the layout, lands in the catch below and is only
                    // logged.
                    if (tvContent.layout.text.toString().toLowerCase() != textContent.toLowerCase()) {
                        vTextAlpha.visibility = View.VISIBLE
                        ivMoreText.visibility = View.VISIBLE
                    } else {
                        vTextAlpha.visibility = View.GONE
                        ivMoreText.visibility = View.GONE
                    }
                } else {
                    // When is_pressed is false and the displayed text differs, the text is
                    // expanded to up to 100 lines with the down arrow. INVISIBLE, unlike GONE,
                    // keeps the overlay's space in the layout.
                    if (tvContent.layout.text.toString().toLowerCase() != textContent.toLowerCase()) {
                        tvContent.maxLines = 100
                        tvContent.text = textContent
                        ivMoreText.imageResource = R.drawable.live_text_down
                        vTextAlpha.visibility = View.INVISIBLE
                        ivMoreText.visibility = View.VISIBLE
                    } else {
                        vTextAlpha.visibility = View.INVISIBLE
                        ivMoreText.visibility = View.INVISIBLE
                    }
                }
            } catch (e: Exception) {
                LogUtil.e(e)
            }

        }
        tvContent.tag = helper.adapterPosition
        // The whole content block collapses when the chosen text is empty, independent of the
        // posted runnable above.
        val contentLayout = helper.getView<RelativeLayout>(R.id.rl_video_content)
        if (textContent.length > 0) {
            contentLayout.visibility = View.VISIBLE
        } else {
            contentLayout.visibility = View.GONE
        }

    }

    //4.添加动态视频或者短视频item的类型
    init {
        // BaseMultiItemQuickAdapter inflates the layout registered for each entity's itemType. An
        // itemType with no entry here has no layout to inflate.
        addItemType(TYPE_ALONE_VIDEO, R.layout.item_single_videoplay)
        addItemType(TYPE_VIDEO, R.layout.item_video_autoplay)
        addItemType(TYPE_ALBUM_TWO, R.layout.item_multi_video_two)
        addItemType(TYPE_ALBUM_THREE, R.layout.item_multi_video_three)
        addItemType(TYPE_ALBUM_FOUR, R.layout.item_multi_video_four)
        addItemType(TYPE_ALBUM_FIRSTBIG, R.layout.item_multi_video_first_big)
        addItemType(TYPE_ALBUM_FIRSTBIG_FOUR, R.layout.item_multi_video_first_big_four)
        addItemType(TYPE_ALBUM_FIRST_FIVE, R.layout.item_multi_video_first_five)
        addItemType(TYPE_TOPIC_IMG, R.layout.item_multi_topic_img)

        //内容
        addChildClickViewIds(R.id.ll_share)
        // Taps on these child ids are routed to the adapter's child-click listener. The ids are
        // stored as a set, so adding one again has no further effect, and a layout that lacks an
        // id simply has no such child to wire.
        addChildClickViewIds(R.id.tv_comment)
        addChildClickViewIds(R.id.iv_comment)
        addChildClickViewIds(R.id.ll_like)
        addChildClickViewIds(R.id.tv_topic)
        addChildClickViewIds(R.id.iv_pie)
        addChildClickViewIds(R.id.iv_pie)
        addChildClickViewIds(R.id.iv_ad)
        addChildClickViewIds(R.id.iv_pie)
        addChildClickViewIds(R.id.tv_text_content)

        addChildClickViewIds(R.id.ll_share)
        addChildClickViewIds(R.id.tv_comment)
        addChildClickViewIds(R.id.ll_like)
        addChildClickViewIds(R.id.tv_topic)
        addChildClickViewIds(R.id.iv_pie)

        addChildClickViewIds(R.id.ll_share)
        addChildClickViewIds(R.id.tv_comment)
        addChildClickViewIds(R.id.ll_like)
        addChildClickViewIds(R.id.tv_topic)
        addChildClickViewIds(R.id.iv_bg)
        addChildClickViewIds(R.id.iv_pie)

        addChildClickViewIds(R.id.ll_share)
        addChildClickViewIds(R.id.tv_comment)
        addChildClickViewIds(R.id.ll_like)
        addChildClickViewIds(R.id.tv_topic)
        addChildClickViewIds(R.id.rv_content)
        addChildClickViewIds(R.id.rv_content1)
        addChildClickViewIds(R.id.iv_pie)

        addChildClickViewIds(R.id.ll_share)
        addChildClickViewIds(R.id.tv_comment)
        addChildClickViewIds(R.id.ll_like)
        addChildClickViewIds(R.id.tv_topic)
        addChildClickViewIds(R.id.rv_content)
        addChildClickViewIds(R.id.rv_content1)
        addChildClickViewIds(R.id.rv_content2)
        addChildClickViewIds(R.id.iv_pie)

        addChildClickViewIds(R.id.ll_share)
        addChildClickViewIds(R.id.tv_comment)
        addChildClickViewIds(R.id.ll_like)
        addChildClickViewIds(R.id.tv_topic)
        addChildClickViewIds(R.id.rv_content)
        addChildClickViewIds(R.id.rv_content1)
        addChildClickViewIds(R.id.rv_content2)
        addChildClickViewIds(R.id.rv_content3)
        addChildClickViewIds(R.id.iv_pie)


        addChildClickViewIds(R.id.ll_share)
        addChildClickViewIds(R.id.tv_comment)
        addChildClickViewIds(R.id.ll_like)
        addChildClickViewIds(R.id.tv_topic)
        addChildClickViewIds(R.id.rv_content)
        addChildClickViewIds(R.id.rv_content1)
        addChildClickViewIds(R.id.rv_content2)
        addChildClickViewIds(R.id.rv_content3)
        addChildClickViewIds(R.id.rv_content4)
        addChildClickViewIds(R.id.iv_pie)

        // This last group registers only the shared stat and topic controls, so no photo views are
        // added for it.
        addChildClickViewIds(R.id.ll_share)
        addChildClickViewIds(R.id.tv_comment)
        addChildClickViewIds(R.id.ll_like)
        addChildClickViewIds(R.id.tv_topic)

    }
}
