/*
 * Binds a user's feed entries into a RecyclerView list that uses nine row layouts, one for each
 * item type from 0 to 8. On each bind the entry is cast to UserDetailTopicEntity.Ob. The code then
 * fills the parts every layout shares: the author header, the stamp and the count/time line. After
 * that it branches on the view type to fill a video player, a live cover, text only, a single
 * sized image, two to five fixed image slots, or a three-column image grid. bindContent, bindTitle
 * and bindLocation hold the steps that several layouts share. bindContent also writes the row
 * position into the content TextView's tag, and posted callbacks compare that tag with the
 * holder's current position before they touch a view that may have been rebound. Child taps are
 * registered with addOnClickListener and reported through the base adapter's child-click callback,
 * while a tap inside the video player goes to mOnGoDetail.
 */
package cn.galvivo.ui.adapter

import android.graphics.Color
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.galvivo.bean.UserDetailTopicEntity
import cn.galvivo.common.TimeFormatUtils
import cn.galvivo.modules.main.presenter.OnGoDetailListener
import cn.galvivo.modules.main.ui.adapter.MainTopicImgAdapter
import cn.galvivo.modules.main.ui.views.AutoPlayView
import cn.galvivo.modules.main.ui.views.GridSpacingDecoration
import cn.galvivo.util.CountFormatter
import cn.galvivo.util.ImageLoader

import com.blankj.utilcode.util.D
import com.blankj.utilcode.util.E
import com.blankj.utilcode.util.S
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

import java.util.Date

/**
 * Takes the entry list and a sourceTag that may be null. sourceTag is only read when a video row
 * hands it, unchanged, to AutoPlayView.setData.
 */
class UserTopicAdapter(data: List<MultiItemEntity>,private var sourceTag:String?) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Receives the entry when the video player in a type 0 row reports a tap. Because it is
     * lateinit, the owner must assign it before any such tap, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mOnGoDetail: OnGoDetailListener


    /**
     * Registers one layout resource for each view type from 0 through 8. The base adapter inflates
     * the layout that matches an entry's item type, so every view id that a branch of convert
     * reads must exist in that branch's layout.
     */
    init {
        addItemType(0, 2131493768)
        addItemType(1, 2131493767)
        addItemType(2, 2131493762)
        addItemType(3, 2131493763)
        addItemType(4, 2131493766)
        addItemType(5, 2131493765)
        addItemType(6, 2131493761)
        addItemType(7, 2131493760)
        addItemType(8, 2131493764)
    }




    /**
     * The base adapter calls this for every row it binds, often with a holder recycled from
     * another entry of the same type. For that reason each visibility and text below is set on
     * both sides of its condition, so nothing from the previous entry stays visible.
     */
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        // The cast throws ClassCastException for an entry of any other class, so the list may only
        // hold UserDetailTopicEntity.Ob items.
        val ob = item as UserDetailTopicEntity.Ob


        val ivAvatarTop = helper.getView<ImageView>(2131363365)
        val ivAvatarBottom = helper.getView<ImageView>(2131363364)
        val tvUserName = helper.getView<TextView>(2131366802)
        val tvCountTime = helper.getView<TextView>(2131366175)


        // The !! turns a missing font into a NullPointerException here, before any view is filled.
        // The font is applied to the count labels of types 0 and 2 to 8.
        val font = ResourcesCompat.getFont(ivAvatarTop.context, 2131296256)!!

        // The click is registered for every type, but the same view is set to INVISIBLE a few
        // steps later. INVISIBLE keeps the view's space in the layout, unlike GONE.
        helper.addOnClickListener(2131365033)

        // Bold is faked on the name's Paint instead of being set through a bold typeface.
        val strName = tvUserName.getPaint()
        strName.setFakeBoldText(true)

        tvUserName.text = ob.user.name
        // The avatar URL goes in with a drawable id, a border width of 0.5 and a border color read
        // from the item view's resources.
        ImageLoader.loadAvatarWithBorder(
            ivAvatarBottom.context,
            ob.user.icon,
            2131233281,
            0.5,
            helper.itemView.context.resources.getColor(2131099817),
            ivAvatarBottom
        )
        if (TextUtils.isEmpty(ob.user.pendant_path)) {               //头像框不存在时隐藏头像框
            ivAvatarTop.visibility = View.GONE
        } else {
            ivAvatarTop.visibility = View.VISIBLE
        }
        ImageLoader.loadWithPlaceholder(ivAvatarBottom.context, ob.user.pendant_path, 2131099954, ivAvatarTop)

        // These are declared var because the video branch looks the same ids up again and assigns
        // them to these variables.
        var ivStamp = helper.getView<ImageView>(2131363618)
        var ivHot = helper.getView<ImageView>(2131363477)
        // An empty stamp_url hides the stamp. Any non-empty value shows the stamp and starts
        // loading it into the view.
        if (ob.stamp_url.length > 0) {
            ivStamp.visibility = View.VISIBLE
            ImageLoader.load(ivStamp.context, ob.stamp_url, ivStamp)
        } else {
            ivStamp.visibility = View.GONE
        }

        val rlMoreOption=helper.getView<View>(2131365033)
        rlMoreOption.visibility=View.INVISIBLE

        //卡片下面那行
        when (helper.itemViewType) {
            // This first dispatch only builds the count/time line. Type 0 shows play_count with a
            // plays label, type 1 shows member_count with a watching or watched label, and types 2
            // to 8 show browse_count with a views label. Each text ends with five spaces and then
            // the time text, which is built from ob.time passed through S.b into a Date.
            0 -> tvCountTime.text =
                ob.target.play_count.toString() +
                        "次播放" + "     " + TimeFormatUtils.getMySringTime(
                    Date(
                        S.b(ob.time)
                    )
                )
            1 -> {
                // Only an option exactly equal to "live" picks the watching label. Every other
                // value, "live_playback" included, picks the watched label.
                if (ob.option == "live") {
                    tvCountTime.text =
                        ob.target.member_count.toString() + "人正在观看" + "     " + TimeFormatUtils.getMySringTime(
                            Date(
                                S.b(ob.time)
                            )
                        )
                } else

                    tvCountTime.text =
                        ob.target.member_count.toString() + "人看过" + "     " + TimeFormatUtils.getMySringTime(
                            Date(
                                S.b(ob.time)
                            )
                        )
            }
            else -> tvCountTime.text =
                ob.target.browse_count.toString() + "次浏览" + "     " + TimeFormatUtils.getMySringTime(
                    Date(
                        S.b(ob.time)
                    )
                )
        }

        // This second dispatch on the same view type fills the body of the card. Each branch looks
        // up only ids that belong to its own layout.
        when (helper.itemViewType) {
            0 -> {//视频

                //点赞  评论  分享
                helper.addOnClickListener(2131364154)
                helper.addOnClickListener(2131364019)
                helper.addOnClickListener(2131364064)
                helper.addOnClickListener(2131364181)
                helper.addOnClickListener(2131366770)


                val tvPraise = helper.getView<TextView>(2131366565)
                val ivLike = helper.getView<ImageView>(2131363571)
                val tvComment = helper.getView<TextView>(2131366152)
                val ivComment = helper.getView<ImageView>(2131363403)
                val tvGift = helper.getView<TextView>(2131366287)
                val ivGift = helper.getView<ImageView>(2131363458)
                // Looks up the same id already read above, so ivStamp and ivHot still point at the
                // same views.
                ivStamp = helper.getView(2131363618)
                val tvShare = helper.getView<TextView>(2131366664)
                val ivShare = helper.getView<ImageView>(2131363606)
                ivHot = helper.getView(2131363477)

                //话题
                val llTopic = helper.getView<LinearLayout>(2131364211)
                // The topic text view is also registered for clicks above, so a tap on the topic
                // reaches the child-click callback.
                val tvTopicTitle = helper.getView<TextView>(2131366770)


                tvPraise.setTypeface(font)
                tvComment.setTypeface(font)
                tvShare.setTypeface(font)
                tvGift.setTypeface(font)

                //设置话题
                if (ob.topic.length > 0) {
                    // A topic of length 0 hides the whole topic row. Any other value shows the row
                    // with the topic text.
                    llTopic.visibility = View.VISIBLE
                    tvTopicTitle.text = ob.topic
                } else {
                    llTopic.visibility = View.GONE
                }


                // Only hot_url equal to "" hides the badge. Any other string shows the badge and
                // loads it.
                if (ob.target.hot_url != "") {
                    ivHot.visibility = View.VISIBLE
                    ImageLoader.load(ivHot.context, ob.target.hot_url, ivHot)
                } else {
                    ivHot.visibility = View.GONE
                }

                // liked equal to 0 gives the grey text and the unliked icon. Every other value,
                // not just 1, gives the red text and the liked icon.
                if (ob.liked == 0) {
                    ivLike.setImageResource(2131234217)
                    tvPraise.setTextColor(Color.parseColor("#525358"))
                } else {                   //已赞过的作品
                    ivLike.setImageResource(2131234220)
                    tvPraise.setTextColor(Color.parseColor("#FC4E3A"))
                }


                // A zero count shows a fixed word in place of the number. Any other count,
                // including a negative one, goes through CountFormatter.format. The comment and
                // share counts below follow the same rule.
                if (ob.like_count == 0) {
                    tvPraise.text = "点赞"
                } else {
                    tvPraise.text = CountFormatter.format(ob.like_count)
                }

                if (ob.comments_count == 0) {
                    tvComment.text = "评论"
                } else {
                    tvComment.text = CountFormatter.format(ob.comments_count)
                }

                if (ob.share_count == 0) {
                    tvShare.text = "转发"
                } else {
                    tvShare.text = CountFormatter.format(ob.share_count)
                }

                // The card and the player are sized together further down, so both must exist in
                // the type 0 layout.
                val playView = helper.getView<AutoPlayView>(2131364600)
                val cardView = helper.getView<CardView>(2131362098)
                val tvContent = helper.getView<TextView>(2131366159)
                val vTextAlpha = helper.getView<View>(2131366940)
                val ivMoreText = helper.getView<ImageView>(2131363526)

                helper.addOnClickListener(2131364200)

                // bindContent chooses its text from ob.itemType. That is the same value the base
                // adapter uses as this row's view type, so for video rows the text is target.name.
                bindContent(helper,ob, tvContent, ivMoreText, vTextAlpha)

                helper.addOnClickListener(2131365134)
                // Writes the same position that bindContent has just stored in this tag.
                tvContent.tag = helper.adapterPosition

                // The player receives the target and sourceTag before its layout params change
                // below.
                playView.setData(ob.target,sourceTag)

                val layoutParams = cardView.layoutParams
                val layoutParamsCc = playView.layoutParams
                val w = ob.target.mp4_width.toDouble(); //视频的原始宽度
                val h = ob.target.mp4_height.toDouble(); //视频的原始高度
                val screenWidth = D.c().toDouble(); //获取手机宽度

                // Both sizes start at 0.0 and are set by one of six ratio bands, each a fraction
                // of D.c() minus E.a(32f), called base here. For a 1920 x 1080 video the ratio is
                // about 1.78, which is above 1.684, so the width is base and the height is 9/16 of
                // it: with base 1000 that gives 1000 x 562.5. A 1080 x 1920 video gives 0.5625.
                // That fails the strict > test of the fourth band and lands in the fifth, giving
                // 421.875 x 750.
                var width = 0.0
                var height = 0.0

                //按原始宽高比选定卡片的宽高
                if (w / h >= 1.6842105263157894) {
                    width = screenWidth - E.a(32f).toDouble()
                    height = (9 * width / 16)
                } else if (w / h >= 4 / 3.0) {
                    width = (screenWidth - E.a(32f).toDouble()) * 0.75
                    height = (3 * width / 4)
                } else if (w / h >= 1.0 || w / h > 0.782608695652174) {
                    // This band catches any ratio above 0.7826 and below 4/3, because the >= 1.0
                    // test is covered by the > test beside it. The card is square at 0.6 of base:
                    // base 1000 gives 600 x 600.
                    width = (screenWidth - E.a(32f).toDouble()) * 0.6
                    height = width
                } else if (w / h <= 0.782608695652174 && w / h > 0.5625) {
                    // Ratios from just above 0.5625 up to 0.7826 get 0.5625 of base with a 4:3
                    // taller height. Base 1000 gives 562.5 x 750.
                    width = (screenWidth - E.a(32f).toDouble()) * 0.5625
                    height = (width * (4 / 3.0))
                } else if (w / h <= 0.5625 && w / h > 0.46153846153846156) {
                    width = (screenWidth - E.a(32f).toDouble()) * 27 / 64.0
                    height = (width * 16 / 9)
                } else if (w / h <= 0.46153846153846156) {
                    // Every ratio at or below 0.4615 keeps the width of the band above but uses a
                    // taller height. Base 1000 gives 421.875 x 914.0625.
                    width = (screenWidth - E.a(32f).toDouble()) * 27 / 64.0
                    height = (width * 19.5 / 9)
                }
                // toInt truncates, so 562.5 becomes 562. When both source dimensions are 0 the
                // ratio is NaN, every test fails and the card stays 0 x 0. A height of 0 with a
                // positive width gives Infinity, which takes the first band.
                layoutParams.width = width.toInt()
                layoutParams.height = height.toInt()
                cardView.layoutParams = layoutParams

                // The player gets exactly the same truncated pair as the card, so the two always
                // match in size.
                layoutParamsCc.width = width.toInt()
                layoutParamsCc.height = height.toInt()
                playView.layoutParams = layoutParamsCc

                // The listener captures the ob of this bind. A tap inside the player calls
                // mOnGoDetail.goDetail with that entry.
                playView.setMOnClickEventListener(object : AutoPlayView.OnClickEventListener {
                    override fun onGoDetail() {
                        mOnGoDetail.goDetail(ob)
                    }
                })

                // A state of 0 stops playback and 1 starts it. Any other value leaves the player
                // untouched, so a recycled holder keeps whatever playback state it last had.
                when (ob.state) {
                    0 -> playView.stopPlay()
                    1 -> playView.startPlay()
                }


            }
            // Live rows show a cover from logo_path, a label, an indicator and an optional tag
            // icon, but no like, comment or share counts.
            1 -> {   // 直播
                val tvLabel = helper.getView<TextView>(2131366355)
                val ivContent = helper.getView<ImageView>(2131363406)
                val ivTag = helper.getView<ImageView>(2131363629)
                //判断是否正在直播,如果正在直播则显示闪烁的小人，否则正在直播消失
                var lavLive = helper.getView<View>(2131363711)
                ImageLoader.load(ivContent.context, ob.target.logo_path, ivContent)
                // Only "live" and "live_playback" set the indicator and the label background. Any
                // other option leaves both exactly as the recycled holder last had them.
                when (ob.option) {
                    "live" -> {
                        lavLive.visibility = View.VISIBLE
                        tvLabel.setBackgroundResource(2131232295)
                    }
                    "live_playback" -> {
                        tvLabel.setBackgroundResource(2131232297)
                        lavLive.visibility = View.GONE
                    }
                }
                // An empty tag_icon_url hides the tag icon. A non-empty one shows the icon and
                // loads it.
                if (ob.tag_icon_url.length > 0) {
                    ivTag.visibility = View.VISIBLE
                    ImageLoader.load(ivTag.context, ob.tag_icon_url, ivTag)
                } else {
                    ivTag.visibility = View.GONE
                }


                val tvContent = helper.getView<TextView>(2131366159)
                val vTextAlpha = helper.getView<View>(2131366940)
                val ivMoreText = helper.getView<ImageView>(2131363526)

                helper.addOnClickListener(2131364200)

                // For type 1, bindContent takes target.title as the text.
                bindContent(helper,ob, tvContent, ivMoreText, vTextAlpha)

                helper.addOnClickListener(2131365134)



            }
            // Text-only rows register the content text view itself for clicks, in addition to the
            // counts and the topic. After the shared counts and text they fill the title and the
            // location.
            2 -> {

                //点赞  评论  分享
                helper.addOnClickListener(2131366159)
                helper.addOnClickListener(2131364154)
                helper.addOnClickListener(2131364019)
                helper.addOnClickListener(2131364181)
                helper.addOnClickListener(2131366770)

                val tvPraise = helper.getView<TextView>(2131366565)
                val ivLike = helper.getView<ImageView>(2131363571)
                val tvComment = helper.getView<TextView>(2131366152)
                val ivComment = helper.getView<ImageView>(2131363403)
                val tvShare = helper.getView<TextView>(2131366664)
                val ivShare = helper.getView<ImageView>(2131363606)


                //话题
                val llTopic = helper.getView<LinearLayout>(2131364211)
                val tvTopicTitle = helper.getView<TextView>(2131366770)


                tvPraise.setTypeface(font)
                tvComment.setTypeface(font)
                tvShare.setTypeface(font)


                //设置话题
                if (ob.topic.length > 0) {
                    llTopic.visibility = View.VISIBLE
                    tvTopicTitle.text = ob.topic
                } else {
                    llTopic.visibility = View.GONE
                }


                if (ob.liked == 0) {
                    ivLike.setImageResource(2131234217)
                    tvPraise.setTextColor(Color.parseColor("#525358"))
                } else {
                    ivLike.setImageResource(2131234220)
                    tvPraise.setTextColor(Color.parseColor("#FC4E3A"))
                }

                if (ob.like_count == 0) {
                    tvPraise.text = "点赞"
                } else {
                    tvPraise.text = CountFormatter.format(ob.like_count)
                }
                if (ob.comments_count == 0) {
                    tvComment.text = "评论"
                } else {
                    tvComment.text = CountFormatter.format(ob.comments_count)
                }
                if (ob.share_count == 0) {
                    tvShare.text = "转发"
                } else {
                    tvShare.text = CountFormatter.format(ob.share_count)
                }

                val tvContent = helper.getView<TextView>(2131366159)
                val vTextAlpha = helper.getView<View>(2131366940)
                val ivMoreText = helper.getView<ImageView>(2131363526)

                helper.addOnClickListener(2131364200)

                bindContent(helper,ob, tvContent, ivMoreText, vTextAlpha)

                helper.addOnClickListener(2131365134)

                // bindTitle and bindLocation catch their own exceptions, so a problem in either
                // does not stop the rest of this bind.
                bindTitle(helper,ob)


                bindLocation(helper,ob)


            }
            // Single-image rows register the image itself for clicks and size the card from the
            // picture's own dimensions.
            3 -> {
                //点赞  评论  分享
                helper.addOnClickListener(2131363406)
                helper.addOnClickListener(2131364154)
                helper.addOnClickListener(2131364019)
                helper.addOnClickListener(2131364181)
                helper.addOnClickListener(2131366770)


                val tvPraise = helper.getView<TextView>(2131366565)
                val ivLike = helper.getView<ImageView>(2131363571)
                val tvComment = helper.getView<TextView>(2131366152)
                val ivComment = helper.getView<ImageView>(2131363403)
                val tvShare = helper.getView<TextView>(2131366664)
                val ivShare = helper.getView<ImageView>(2131363606)

                //话题
                val llTopic = helper.getView<LinearLayout>(2131364211)
                val tvTopicTitle = helper.getView<TextView>(2131366770)


                tvPraise.setTypeface(font)
                tvComment.setTypeface(font)
                tvShare.setTypeface(font)


                //设置话题
                if (ob.topic.length > 0) {
                    llTopic.visibility = View.VISIBLE
                    tvTopicTitle.text = ob.topic
                } else {
                    llTopic.visibility = View.GONE
                }


                if (ob.liked == 0) {
                    ivLike.setImageResource(2131234217)
                    tvPraise.setTextColor(Color.parseColor("#525358"))
                } else {
                    ivLike.setImageResource(2131234220)
                    tvPraise.setTextColor(Color.parseColor("#FC4E3A"))
                }
                if (ob.like_count == 0) {
                    tvPraise.text = "点赞"
                } else {
                    tvPraise.text = CountFormatter.format(ob.like_count)
                }
                if (ob.comments_count == 0) {
                    tvComment.text = "评论"
                } else {
                    tvComment.text = CountFormatter.format(ob.comments_count)
                }
                if (ob.share_count == 0) {
                    tvShare.text = "转发"
                } else {
                    tvShare.text = CountFormatter.format(ob.share_count)
                }

                val ivContent = helper.getView<ImageView>(2131363406)
                val cardView = helper.getView<CardView>(2131362098)
                val tvContent = helper.getView<TextView>(2131366159)
                val vTextAlpha = helper.getView<View>(2131366940)
                val ivMoreText = helper.getView<ImageView>(2131363526)

                helper.addOnClickListener(2131364200)

                bindContent(helper,ob, tvContent, ivMoreText, vTextAlpha)

                helper.addOnClickListener(2131365134)

                // This layout stores the tag again and defers the cover load with post. The posted
                // check then skips the load whenever the holder's position has changed before the
                // callback runs.
                tvContent.tag = helper.adapterPosition
                tvContent.post {
                    //这里再用tag判断一次，防止复用时加载到别的条目的图片
                    if (tvContent.tag as Int == helper.adapterPosition) {
                        ImageLoader.load(ivContent.context, ob.target.logo_path, ivContent)
                    }
                }


                val layoutParams = cardView.layoutParams
                val layoutParamsIvContent =
                    ivContent.layoutParams
                // The picture uses the same six ratio bands as the video card, but with pic_width
                // and pic_height. The result is written to both the card and ivContent.
                val w = ob.target.pic_width.toDouble(); //图片的原始宽度
                val h = ob.target.pic_height.toDouble(); //图片的原始高度
                val screenWidth = D.c().toDouble(); //获取手机宽度

                var width = 0.0
                var height = 0.0

                //按原始宽高比选定卡片的宽高
                if (w / h >= 1.6842105263157894) {
                    width = screenWidth - E.a(32f).toDouble()
                    height = (9 * width / 16)
                } else if (w / h >= 4 / 3.0) {
                    width = (screenWidth - E.a(32f).toDouble()) * 0.75
                    height = (3 * width / 4)
                } else if (w / h >= 1.0 || w / h > 0.782608695652174) {
                    width = (screenWidth - E.a(32f).toDouble()) * 0.6
                    height = width
                } else if (w / h <= 0.782608695652174 && w / h > 0.5625) {
                    width = (screenWidth - E.a(32f).toDouble()) * 0.5625
                    height = (width * (4 / 3.0))
                } else if (w / h <= 0.5625 && w / h > 0.46153846153846156) {
                    width = (screenWidth - E.a(32f).toDouble()) * 27 / 64.0
                    height = (width * 16 / 9)
                } else if (w / h <= 0.46153846153846156) {
                    width = (screenWidth - E.a(32f).toDouble()) * 27 / 64.0
                    height = (width * 19.5 / 9)
                }


                // The truncated width and height go to the card here and then to the image view,
                // so the picture fills the card exactly.
                layoutParams.width = width.toInt()
                layoutParams.height = height.toInt()
                cardView.layoutParams = layoutParams

                layoutParamsIvContent.width = width.toInt()
                layoutParamsIvContent.height = height.toInt()
                ivContent.layoutParams = layoutParamsIvContent

                bindTitle(helper,ob)


                bindLocation(helper,ob)



            }
            // Two fixed image slots. target.photos must hold at least two entries, or the index
            // read below throws IndexOutOfBoundsException out of convert; any further photos are
            // not shown.
            4 -> {
                //点赞  评论  分享
                helper.addOnClickListener(2131363409)
                helper.addOnClickListener(2131363410)
                helper.addOnClickListener(2131364154)
                helper.addOnClickListener(2131364019)
                helper.addOnClickListener(2131364181)
                helper.addOnClickListener(2131366770)


                val tvPraise = helper.getView<TextView>(2131366565)
                val ivLike = helper.getView<ImageView>(2131363571)
                val tvComment = helper.getView<TextView>(2131366152)
                val ivComment = helper.getView<ImageView>(2131363403)
                val tvShare = helper.getView<TextView>(2131366664)
                val ivShare = helper.getView<ImageView>(2131363606)

                //话题
                val llTopic = helper.getView<LinearLayout>(2131364211)
                val tvTopicTitle = helper.getView<TextView>(2131366770)


                tvPraise.setTypeface(font)
                tvComment.setTypeface(font)
                tvShare.setTypeface(font)


                //设置话题
                if (ob.topic.length > 0) {
                    llTopic.visibility = View.VISIBLE
                    tvTopicTitle.text = ob.topic
                } else {
                    llTopic.visibility = View.GONE
                }


                if (ob.liked == 0) {
                    ivLike.setImageResource(2131234217)
                    tvPraise.setTextColor(Color.parseColor("#525358"))
                } else {
                    ivLike.setImageResource(2131234220)
                    tvPraise.setTextColor(Color.parseColor("#FC4E3A"))
                }
                if (ob.like_count == 0) {
                    tvPraise.text = "点赞"
                } else {
                    tvPraise.text = CountFormatter.format(ob.like_count)
                }
                if (ob.comments_count == 0) {
                    tvComment.text = "评论"
                } else {
                    tvComment.text = CountFormatter.format(ob.comments_count)
                }
                if (ob.share_count == 0) {
                    tvShare.text = "转发"
                } else {
                    tvShare.text = CountFormatter.format(ob.share_count)
                }


                val ivContent1 = helper.getView<ImageView>(2131363409)
                val ivContent2 = helper.getView<ImageView>(2131363410)

                val tvContent = helper.getView<TextView>(2131366159)
                val vTextAlpha = helper.getView<View>(2131366940)
                val ivMoreText = helper.getView<ImageView>(2131363526)

                helper.addOnClickListener(2131364200)

                bindContent(helper,ob, tvContent, ivMoreText, vTextAlpha)

                helper.addOnClickListener(2131365134)

                // Both slots load with ivContent1's context. The photos keep the order of the
                // list, so photos[0] goes to the first slot.
                ImageLoader.load(ivContent1.context, ob.target.photos[0].logo_path, ivContent1)
                ImageLoader.load(ivContent1.context, ob.target.photos[1].logo_path, ivContent2)


                bindTitle(helper,ob)


                bindLocation(helper,ob)


            }
            // Three fixed image slots. photos needs at least three entries, or the read of
            // photos[2] throws; any further photos are ignored.
            5 -> {
                //点赞  评论  分享
                helper.addOnClickListener(2131363409)
                helper.addOnClickListener(2131363410)
                helper.addOnClickListener(2131363411)
                helper.addOnClickListener(2131364154)
                helper.addOnClickListener(2131364019)
                helper.addOnClickListener(2131364181)
                helper.addOnClickListener(2131366770)


                val tvPraise = helper.getView<TextView>(2131366565)
                val ivLike = helper.getView<ImageView>(2131363571)
                val tvComment = helper.getView<TextView>(2131366152)
                val ivComment = helper.getView<ImageView>(2131363403)
                val tvShare = helper.getView<TextView>(2131366664)
                val ivShare = helper.getView<ImageView>(2131363606)
                val tvInfo = helper.getView<TextView>(2131366556)

                //话题
                val llTopic = helper.getView<LinearLayout>(2131364211)
                val tvTopicTitle = helper.getView<TextView>(2131366770)


                tvPraise.setTypeface(font)
                tvComment.setTypeface(font)
                tvShare.setTypeface(font)


                //设置话题
                if (ob.topic.length > 0) {
                    llTopic.visibility = View.VISIBLE
                    tvTopicTitle.text = ob.topic
                } else {
                    llTopic.visibility = View.GONE
                }


                if (ob.liked == 0) {
                    ivLike.setImageResource(2131234217)
                    tvPraise.setTextColor(Color.parseColor("#525358"))
                } else {
                    ivLike.setImageResource(2131234220)
                    tvPraise.setTextColor(Color.parseColor("#FC4E3A"))
                }
                if (ob.like_count == 0) {
                    tvPraise.text = "点赞"
                } else {
                    tvPraise.text = CountFormatter.format(ob.like_count)
                }
                if (ob.comments_count == 0) {
                    tvComment.text = "评论"
                } else {
                    tvComment.text = CountFormatter.format(ob.comments_count)
                }
                if (ob.share_count == 0) {
                    tvShare.text = "转发"
                } else {
                    tvShare.text = CountFormatter.format(ob.share_count)
                }


                val ivContent1 = helper.getView<ImageView>(2131363409)
                val ivContent2 = helper.getView<ImageView>(2131363410)
                val ivContent3 = helper.getView<ImageView>(2131363411)


                val tvContent = helper.getView<TextView>(2131366159)
                val vTextAlpha = helper.getView<View>(2131366940)
                val ivMoreText = helper.getView<ImageView>(2131363526)

                helper.addOnClickListener(2131364200)

                bindContent(helper,ob, tvContent, ivMoreText, vTextAlpha)

                helper.addOnClickListener(2131365134)


                // Each slot is filled by index, in list order, with ivContent1's context used for
                // all three loads.
                ImageLoader.load(ivContent1.context, ob.target.photos[0].logo_path, ivContent1)
                ImageLoader.load(ivContent1.context, ob.target.photos[1].logo_path, ivContent2)
                ImageLoader.load(ivContent1.context, ob.target.photos[2].logo_path, ivContent3)


                bindTitle(helper,ob)


                bindLocation(helper,ob)


            }
            // Four fixed image slots. photos needs at least four entries for the indexed reads
            // below not to throw.
            6 -> {


                //点赞  评论  分享
                helper.addOnClickListener(2131363409)
                helper.addOnClickListener(2131363410)
                helper.addOnClickListener(2131363411)
                helper.addOnClickListener(2131363412)
                helper.addOnClickListener(2131364154)
                helper.addOnClickListener(2131364019)
                helper.addOnClickListener(2131364181)
                helper.addOnClickListener(2131366770)


                val tvPraise = helper.getView<TextView>(2131366565)
                val ivLike = helper.getView<ImageView>(2131363571)
                val tvComment = helper.getView<TextView>(2131366152)
                val ivComment = helper.getView<ImageView>(2131363403)
                val tvShare = helper.getView<TextView>(2131366664)
                val ivShare = helper.getView<ImageView>(2131363606)
                val tvInfo = helper.getView<TextView>(2131366556)

                //话题
                val llTopic = helper.getView<LinearLayout>(2131364211)
                val tvTopicTitle = helper.getView<TextView>(2131366770)


                tvPraise.setTypeface(font)
                tvComment.setTypeface(font)
                tvShare.setTypeface(font)


                //设置话题
                if (ob.topic.length > 0) {
                    llTopic.visibility = View.VISIBLE
                    tvTopicTitle.text = ob.topic
                } else {
                    llTopic.visibility = View.GONE
                }


                if (ob.liked == 0) {
                    ivLike.setImageResource(2131234217)
                    tvPraise.setTextColor(Color.parseColor("#525358"))
                } else {
                    ivLike.setImageResource(2131234220)
                    tvPraise.setTextColor(Color.parseColor("#FC4E3A"))
                }
                if (ob.like_count == 0) {
                    tvPraise.text = "点赞"
                } else {
                    tvPraise.text = CountFormatter.format(ob.like_count)
                }
                if (ob.comments_count == 0) {
                    tvComment.text = "评论"
                } else {
                    tvComment.text = CountFormatter.format(ob.comments_count)
                }
                if (ob.share_count == 0) {
                    tvShare.text = "转发"
                } else {
                    tvShare.text = CountFormatter.format(ob.share_count)
                }

                val ivContent1 = helper.getView<ImageView>(2131363409)
                val ivContent2 = helper.getView<ImageView>(2131363410)
                val ivContent3 = helper.getView<ImageView>(2131363411)
                val ivContent4 = helper.getView<ImageView>(2131363412)


                val tvContent = helper.getView<TextView>(2131366159)
                val vTextAlpha = helper.getView<View>(2131366940)
                val ivMoreText = helper.getView<ImageView>(2131363526)

                helper.addOnClickListener(2131364200)

                bindContent(helper,ob, tvContent, ivMoreText, vTextAlpha)

                helper.addOnClickListener(2131365134)
                // The four loads run in list order right after bindContent has been called.
                ImageLoader.load(ivContent1.context, ob.target.photos[0].logo_path, ivContent1)
                ImageLoader.load(ivContent1.context, ob.target.photos[1].logo_path, ivContent2)
                ImageLoader.load(ivContent1.context, ob.target.photos[2].logo_path, ivContent3)
                ImageLoader.load(ivContent1.context, ob.target.photos[3].logo_path, ivContent4)


                bindTitle(helper,ob)


                bindLocation(helper,ob)


            }

            // Five fixed image slots. photos needs at least five entries, or the read of photos[4]
            // throws out of convert.
            7 -> {


                //点赞  评论  分享
                helper.addOnClickListener(2131363409)
                helper.addOnClickListener(2131363410)
                helper.addOnClickListener(2131363411)
                helper.addOnClickListener(2131363412)
                helper.addOnClickListener(2131363413)
                helper.addOnClickListener(2131364154)
                helper.addOnClickListener(2131364019)
                helper.addOnClickListener(2131364181)
                helper.addOnClickListener(2131366770)


                val tvPraise = helper.getView<TextView>(2131366565)
                val ivLike = helper.getView<ImageView>(2131363571)
                val tvComment = helper.getView<TextView>(2131366152)
                val ivComment = helper.getView<ImageView>(2131363403)
                val tvShare = helper.getView<TextView>(2131366664)
                val ivShare = helper.getView<ImageView>(2131363606)
                val tvInfo = helper.getView<TextView>(2131366556)

                //话题
                val llTopic = helper.getView<LinearLayout>(2131364211)
                val tvTopicTitle = helper.getView<TextView>(2131366770)


                tvPraise.setTypeface(font)
                tvComment.setTypeface(font)
                tvShare.setTypeface(font)


                //设置话题
                if (ob.topic.length > 0) {
                    llTopic.visibility = View.VISIBLE
                    tvTopicTitle.text = ob.topic
                } else {
                    llTopic.visibility = View.GONE
                }


                if (ob.liked == 0) {
                    ivLike.setImageResource(2131234217)
                    tvPraise.setTextColor(Color.parseColor("#525358"))
                } else {
                    ivLike.setImageResource(2131234220)
                    tvPraise.setTextColor(Color.parseColor("#FC4E3A"))
                }
                if (ob.like_count == 0) {
                    tvPraise.text = "点赞"
                } else {
                    tvPraise.text = CountFormatter.format(ob.like_count)
                }
                if (ob.comments_count == 0) {
                    tvComment.text = "评论"
                } else {
                    tvComment.text = CountFormatter.format(ob.comments_count)
                }
                if (ob.share_count == 0) {
                    tvShare.text = "转发"
                } else {
                    tvShare.text = CountFormatter.format(ob.share_count)
                }

                val ivContent1 = helper.getView<ImageView>(2131363409)
                val ivContent2 = helper.getView<ImageView>(2131363410)
                val ivContent3 = helper.getView<ImageView>(2131363411)
                val ivContent4 = helper.getView<ImageView>(2131363412)
                val ivContent5 = helper.getView<ImageView>(2131363413)


                val tvContent = helper.getView<TextView>(2131366159)
                val vTextAlpha = helper.getView<View>(2131366940)
                val ivMoreText = helper.getView<ImageView>(2131363526)

                helper.addOnClickListener(2131364200)

                bindContent(helper,ob, tvContent, ivMoreText, vTextAlpha)

                helper.addOnClickListener(2131365134)
                // Photos 0 to 4 go to slots 1 to 5 in order, and each load uses ivContent1's
                // context.
                ImageLoader.load(ivContent1.context, ob.target.photos[0].logo_path, ivContent1)
                ImageLoader.load(ivContent1.context, ob.target.photos[1].logo_path, ivContent2)
                ImageLoader.load(ivContent1.context, ob.target.photos[2].logo_path, ivContent3)
                ImageLoader.load(ivContent1.context, ob.target.photos[3].logo_path, ivContent4)
                ImageLoader.load(ivContent1.context, ob.target.photos[4].logo_path, ivContent5)


                bindTitle(helper,ob)


                bindLocation(helper,ob)


            }
            // Grid rows show every photo in a nested three-column RecyclerView instead of fixed
            // slots, so they have no lower or upper photo count.
            8 -> {

                //点赞  评论  分享
                helper.addOnClickListener(2131364154)
                helper.addOnClickListener(2131364019)
                helper.addOnClickListener(2131364181)
                helper.addOnClickListener(2131366770)


                val tvPraise = helper.getView<TextView>(2131366565)
                val ivLike = helper.getView<ImageView>(2131363571)
                val tvComment = helper.getView<TextView>(2131366152)
                val ivComment = helper.getView<ImageView>(2131363403)

                val tvShare = helper.getView<TextView>(2131366664)
                val ivShare = helper.getView<ImageView>(2131363606)
                val tvInfo = helper.getView<TextView>(2131366556)

                //话题
                val llTopic = helper.getView<LinearLayout>(2131364211)
                val tvTopicTitle = helper.getView<TextView>(2131366770)


                tvPraise.setTypeface(font)
                tvComment.setTypeface(font)
                tvShare.setTypeface(font)


                //设置话题
                if (ob.topic.length > 0) {
                    llTopic.visibility = View.VISIBLE
                    tvTopicTitle.text = ob.topic
                } else {
                    llTopic.visibility = View.GONE
                }


                if (ob.liked == 0) {
                    ivLike.setImageResource(2131234217)
                    tvPraise.setTextColor(Color.parseColor("#525358"))
                } else {
                    ivLike.setImageResource(2131234220)
                    tvPraise.setTextColor(Color.parseColor("#FC4E3A"))
                }
                if (ob.like_count == 0) {
                    tvPraise.text = "点赞"
                } else {
                    tvPraise.text = CountFormatter.format(ob.like_count)
                }
                if (ob.comments_count == 0) {
                    tvComment.text = "评论"
                } else {
                    tvComment.text = CountFormatter.format(ob.comments_count)
                }
                if (ob.share_count == 0) {
                    tvShare.text = "转发"
                } else {
                    tvShare.text = CountFormatter.format(ob.share_count)
                }


                val tvContent = helper.getView<TextView>(2131366159)
                val vTextAlpha = helper.getView<View>(2131366940)
                val ivMoreText = helper.getView<ImageView>(2131363526)

                helper.addOnClickListener(2131364200)

                bindContent(helper,ob, tvContent, ivMoreText, vTextAlpha)

                helper.addOnClickListener(2131365134)


                //九宫格

                val rvList = helper.getView<RecyclerView>(2131365176)
                // A new three-column vertical GridLayoutManager is set on every bind, which
                // replaces the one from the previous bind.
                rvList.setLayoutManager(GridLayoutManager(rvList.context, 3, GridLayoutManager.VERTICAL, false))
                // A recycled grid still carries the previous bind's tag, so the spacing decoration
                // is only added while the tag is null. Without this check, each rebind would add
                // another decoration and stack up the spacing.
                if (rvList.tag == null) {// 首次加载
                    rvList.addItemDecoration(GridSpacingDecoration())
                }
                // Once quan_id is stored, any non-null value makes later binds of this holder skip
                // the decoration step.
                rvList.tag = ob.quan_id


                // Copies every photo's logo_path in order. An empty photos list gives an empty
                // grid.
                val imgList = ArrayList<String>()
                for (o in ob.target.photos) {
                    imgList.add(o.logo_path)
                }


                // A new MainTopicImgAdapter is built on every bind and replaces the grid's
                // previous adapter.
                val adapter = MainTopicImgAdapter(imgList)
                // A tap on an image in the grid is sent to the row's own click handling through
                // performClick.
                adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
                    override fun onItemChildClick(
                        adapter: BaseQuickAdapter<*, *>,
                        view: View,
                        position: Int
                    ) {
                        //点击图片等同于点击整条动态
                        helper.itemView.performClick()
                    }
                })
                rvList.setAdapter(adapter)
                // With nested scrolling off, the grid does not take part in nested scrolling with
                // the outer list.
                rvList.setNestedScrollingEnabled(false)


                bindTitle(helper,ob)


                bindLocation(helper,ob)


            }
        }

    }

    /**
     * Shows the location row only when fullName is non-empty. A missing location counts as empty.
     * Any exception, for example a layout without these ids, is caught and printed, so the row
     * still binds without location.
     */
    private fun bindLocation(
        helper: BaseViewHolder,
        ob: UserDetailTopicEntity.Ob
    ) {

        try {
            //添加位置
            var tvLocation = helper.getView<TextView>(2131366409)
            val fullName = ob.target.location?.fullName ?: ""
            tvLocation.setText(fullName)
            var llLocation = helper.getView<LinearLayout>(2131364110)
            if (fullName.length > 0) {
                llLocation.setVisibility(View.VISIBLE)
            } else {
                llLocation.setVisibility(View.GONE)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hides the title when it is empty or only whitespace, but still sets the fake-bold flag and
     * writes the text. It is used by types 2 to 8. Any exception, for example a layout without the
     * title id, is caught and printed, so the rest of the row still binds.
     */
    private fun bindTitle(
        helper: BaseViewHolder,
        ob: UserDetailTopicEntity.Ob
    ) {
        try {
            var tvTitle = helper.getView<TextView>(2131366751)
            val str = ob.target.title
            // The text is trimmed only for this test. The text written below is the untrimmed
            // target.title.
            if (TextUtils.isEmpty(str.trim())) {  //标题为空的情况下，隐藏标题
                tvTitle.visibility = View.GONE
            } else {
                tvTitle.visibility = View.VISIBLE
            }
            val strTitle = tvTitle.getPaint()
            strTitle.setFakeBoldText(true)
            tvTitle.text = ob.target.title
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Picks the body text for the entry, sets it after layout, and shows the expand icon and fade
     * view only for text longer than two lines. It also controls the visibility of the whole text
     * area. Every one of the nine layouts calls it.
     */
    private fun bindContent(
        helper: BaseViewHolder,
        ob: UserDetailTopicEntity.Ob,
        tvContent: TextView,
        ivMoreText: ImageView,
        vTextAlpha: View
    ) {
        // Item type 0 shows target.name, type 1 shows target.title, and every other type shows
        // target.content.
        val strContent = when (ob.itemType) {
            0 -> {
                ob.target.name
            }
            1 -> {
                ob.target.title
            }
            else -> {
                ob.target.content
            }
        }

        // This callback runs after the method returns, and so after the tag has been written at
        // the end. The text is set and its line count read inside the callback. For example, a
        // three-line text whose tag still equals adapterPosition gets both helper views shown,
        // while two lines or a changed position hides them.
        tvContent.post {
            tvContent.text = strContent
            //超过两行且未被复用时显示展开按钮
            if (tvContent.getLineCount() > 2 && tvContent.tag as Int == helper.adapterPosition) {
                ivMoreText.visibility = View.VISIBLE
                vTextAlpha.visibility = View.VISIBLE
            } else {
                ivMoreText.visibility = View.GONE
                vTextAlpha.visibility = View.GONE
            }


        }

        // The tag must be an Int, because the posted callback reads it with as Int and would throw
        // for any other type.
        tvContent.setTag(helper.adapterPosition)
        var rlTextArea = helper.getView<RelativeLayout>(2131365091)
        // This visibility is decided straight away from the string length, before the posted text
        // is set. An empty string hides the whole text area.
        if (strContent.length > 0) {
            rlTextArea.visibility = View.VISIBLE
        } else {
            rlTextArea.visibility = View.GONE
        }
    }

}
