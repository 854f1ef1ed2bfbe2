/*
 * Binds the rows of a mixed-type feed list owned by a MainHot2Fragment, picking a layout per item
 * type and filling it in convert. Every item is cast to Ob and stamped with the current time. Its
 * top margin is then set (12dp for the first row, 0 for the rest) before a per-type branch binds a
 * video row (0), a looping large banner (9), a two-anchor live card (11), a quick-create photo
 * strip (14) or a topic carousel (16). Clicks on registered child views go to the adapter's item
 * child click listener, so the fragment tells them apart by view id. The one piece of state shared
 * across rows is animatedView, the share button that pulses while a video plays, which
 * stopAnimation and pauseVideo stop.
 */
package cn.galvivo.modules.main.ui.adapter

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.bean.MainHotNewEntity.Ob
import cn.galvivo.modules.album_new.model.msgevent.QuickCreatePhotoEvent
import cn.galvivo.modules.album_new.presenter.ChoosePhotoPresenter
import cn.galvivo.modules.album_new.presenter.LocalPhotoPresenter
import cn.galvivo.modules.main.ui.fragment.MainHot2Fragment
import cn.galvivo.modules.main.ui.views.CustomJZPlayer
import cn.galvivo.util.CountFormatter
import analytics2.StatUtil
import app.util2.ImageLoader
import cn.galvivo.util.LogUtil
import cn.galvivo.util.MyPreference
import app.util2.StringUtil

import cn.galvivo.util.AppUtil
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.module.LoadMoreModule
import com.bumptech.glide.Glide
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.chad.library.adapter.base.entity.MultiItemEntity

import kotlin.jvm.internal.Ref

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.jetbrains.anko.support.v4.onPageChangeListener

/**
 * The fragment supplies trace parameters and is handed to the video player. In data, each entry's
 * itemType selects one of the layouts registered in init, and LoadMoreModule adds paging at the
 * list end.
 */
class MainHot2Adapter(val fragment: MainHot2Fragment, data: MutableList<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data), LoadMoreModule {

    private val TAG = "MainHot2Adapter"  // BRVAH 2's adapter tag

    /**
     * Set to a row's wechat share view when its video starts and set to null when that row resets.
     * Only one view is held at a time, so stopAnimation reaches only the latest one.
     */
    var animatedView: View? = null

    var itemPosition: Int = 0

    /**
     * Types 1 to 8, 10, 12, 13 and 15 share one layout and have no branch in convert, so they get
     * only the common timestamp and margin steps.
     */
    init {
        addItemType(0, R.layout.item_main_hot2_video)
        addItemType(1, 2131493753)
        addItemType(2, 2131493753)
        addItemType(3, 2131493753)
        addItemType(4, 2131493753)
        addItemType(5, 2131493753)
        addItemType(6, 2131493753)
        addItemType(7, 2131493753)
        addItemType(8, 2131493753)
        addItemType(9, 2131493743)
        addItemType(10, 2131493753)
        addItemType(11, 2131493744)
        addItemType(12, 2131493753)
        addItemType(13, 2131493753)
        addItemType(14, 2131493749)
        addItemType(15, 2131493753)
        addItemType(16, 2131493745)
    }

    // BRVAH 2's child click registration, on BRVAH 3 (the view's clicks go to the child click listener)
    private fun BaseViewHolder.addOnClickListener(viewId: Int) {
        // adapterPosition is read when the click happens, not when the row is bound, so the
        // reported position follows the row if it has moved since binding.
        getView<View>(viewId).setOnClickListener { v -> setOnItemChildClick(v, adapterPosition) }
    }

    /**
     * Scales around the view's centre from 80% to full size, 1.5 s each way, reversing without
     * end; fillAfter false means the view returns to normal size once the animation is cleared.
     */
    private fun createScaleAnimation(): ScaleAnimation {
        val scaleAnimation = ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
        scaleAnimation.duration = 1500
        scaleAnimation.repeatCount = Animation.INFINITE
        scaleAnimation.repeatMode = Animation.REVERSE
        scaleAnimation.fillAfter = false
        return scaleAnimation
    }
    /**
     * Only clears the running animation; the field keeps its view until the row's reset listener
     * sets it to null.
     */
    fun stopAnimation(){
        animatedView?.clearAnimation()
    }
    /**
     * Common steps (timestamps, top margin, font lookup) run for every type before the type
     * branch; branches 9 and 14 can return early, leaving the rest of their views as the recycled
     * holder had them.
     */
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        Log.d("convert_position", "${helper.adapterPosition}")
        val position = helper.adapterPosition
        val ob = item as Ob
        // Overwritten on every bind, so it records the latest time this row was bound rather than
        // the first time it appeared.
        ob.visible_time = System.currentTimeMillis()
        if (helper.adapterPosition == 0){
            val itemView = helper.itemView
            var lp = itemView.layoutParams
            // Params that cannot hold margins are wrapped so topMargin can be set; assigning them
            // back to itemView below is what applies the change.
            if (lp !is ViewGroup.MarginLayoutParams) {
                lp = ViewGroup.MarginLayoutParams(lp)
            }
            lp.topMargin = AppUtil.dp2px(12f)
            helper.itemView.layoutParams = lp
        }else{
            val itemView = helper.itemView
            var lp = itemView.layoutParams
            if (lp !is ViewGroup.MarginLayoutParams) {
                lp = ViewGroup.MarginLayoutParams(lp)
            }
            lp.topMargin = AppUtil.dp2px(0f)
            helper.itemView.layoutParams = lp
        }

        ob.current_time_millis = System.currentTimeMillis()
        var font: Typeface? = null
        // getFont can throw when the font resource cannot be loaded; font then stays null and the
        // count views keep their default typeface.
        try {
            font = ResourcesCompat.getFont(context, 2131296256)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        when (helper.itemViewType) {
            0 -> {
                // Sends an exposure event built by the fragment from this item and its position on
                // every bind of a video row.
                StatUtil.onEvent(52005001, fragment.buildTraceParams(ob, position))
                bindUserInfo(helper, ob, ob)
                helper.addOnClickListener(R.id.cl_video_container)
                helper.addOnClickListener(R.id.ll_praise)
                helper.addOnClickListener(R.id.ll_comment)
                helper.addOnClickListener(R.id.ll_share)
                helper.addOnClickListener(R.id.ll_more)
                helper.addOnClickListener(R.id.tv_intro)
                helper.addOnClickListener(R.id.play_view)
                val tvPraise = helper.getView<TextView>(R.id.tv_praise)
                val likeImage = helper.getView<ImageView>(R.id.iv_praise)
                val likeContainer = helper.getView<LinearLayout>(R.id.ll_praise)
                var lastClickTime: Long = 0
                // The touch listener gets its own LongRef starting at 0 together with the item, so
                // click timing lives in that ref across touches, not in the local above.
                likeContainer.setOnTouchListener(AdapterTouchListener(this, Ref.LongRef().apply{
                    element = lastClickTime
                },item))
                val tvComment = helper.getView<TextView>(R.id.tv_comment)
                val tvShare = helper.getView<TextView>(R.id.tv_share)
                val playCount = helper.getView<ImageView>(R.id.iv_play_count)
                val cardView = helper.getView<LinearLayout>(R.id.ll_card)
                val tvIntro = helper.getView<TextView>(R.id.tv_intro)
                val tvPlayCount = helper.getView<TextView>(R.id.tv_hot_play_count)

                font?.let {
                    tvPraise.typeface = it
                    tvComment.typeface = it
                    tvShare.typeface = it
                    tvPlayCount.typeface = it
                }

                // For example, a play_count of 1200 shows CountFormatter's form of 1200 followed
                // by 次播放.
                tvPlayCount.text = "${CountFormatter.format(ob.target.play_count)}次播放"
                // liked works as a flag: 0 shows the off icon and any other value shows the on
                // icon.
                if (ob.liked == 0) {
                    likeImage.setImageResource(R.drawable.icon_hot2_like_off)
                } else {
                    likeImage.setImageResource(R.drawable.icon_hot2_like_on)
                }

                // A zero count shows a text label in place of a number: like_count 0 shows 点赞,
                // while 35 shows CountFormatter's form of 35. Comments and shares below follow the
                // same rule.
                if (ob.target.like_count == 0) {
                    tvPraise.text = "点赞"
                } else {
                    tvPraise.text = CountFormatter.format(ob.target.like_count)
                }
                if (ob.target.comments_count == 0) {
                    tvComment.text = "评论"
                } else {
                    tvComment.text = CountFormatter.format(ob.target.comments_count)
                }
                // The share count is read from ob itself, not from ob.target like the other
                // counts.
                if (ob.share_count == 0) {
                    tvShare.text = "转发"
                } else {
                    tvShare.text = CountFormatter.format(ob.share_count)
                }
                val jzPlayer: CustomJZPlayer = helper.getView(R.id.play_view)
                val coverVp: CardView = helper.getView(R.id.cl_video_container)
                val tvContent: TextView = helper.getView(R.id.tv_hot_content)
                val tvUserName: TextView = helper.getView(R.id.text_author_name)
                val tvCountTime: TextView = helper.getView(R.id.tv_count_time)
                val tvAttention: TextView = helper.getView(R.id.tv_attention)
                helper.getView<View>(R.id.v_hot_divider)
                helper.getView<View>(R.id.attention_layout)
                val ivTag = helper.getView<ImageView>(R.id.iv_tag)
                // 头像背景栏
                val rlAvatar = helper.getView<View>(R.id.rl_avatar)
                val ivShare = helper.getView<View>(R.id.iv_share)
                val llWechatShare = helper.getView<View>(R.id.ll_wechat_share)
                helper.getView<View>(R.id.ll_more)
                // 头像
                val ivAvatarBg = helper.getView<View>(R.id.iv_avatar_bg)
                // Restored on every bind because the start listener hides them, and this view may
                // be recycled from a row whose video was playing.
                rlAvatar.visibility = View.VISIBLE
                ivAvatarBg.visibility = View.VISIBLE

                helper.addOnClickListener(R.id.rl_quick_create_new)
                helper.getView<View>(R.id.ll_hot_bottom)
                // The adapter position is stored on the text view before the post, and post defers
                // PostBindRunnable to the UI thread's queue so it runs after this bind returns.
                tvContent.tag = helper.adapterPosition
                tvContent.post(PostBindRunnable(this, tvContent, helper, ob))
                jzPlayer.bindItem(ob, helper.adapterPosition, fragment)
                // seekTo from the item is given to the player so playback can begin from that
                // offset.
                jzPlayer.seekToInAdvance = ob.target.seekTo

                // When playback starts, the avatar and plain share icon hide, the wechat share
                // button appears and pulses, and the name loses the 48dp left margin kept for the
                // avatar; the reset listener below undoes each of these steps.
                jzPlayer.videoStartListener = (object : () -> Unit {
                    override fun invoke() {
                        rlAvatar.visibility = View.GONE
                        ivAvatarBg.visibility = View.GONE
                        ivShare.visibility = View.GONE
                        llWechatShare.visibility = View.VISIBLE
                        // Stored so pauseVideo can stop this pulse from outside the row.
                        animatedView = llWechatShare
                        // Any earlier animation on this view is cleared before a fresh one starts,
                        // so only one runs at a time.
                        llWechatShare.clearAnimation()
                        val animation = createScaleAnimation()
                        llWechatShare.startAnimation(animation)
                        val layoutParams = tvUserName.layoutParams as ViewGroup.MarginLayoutParams
                        layoutParams.leftMargin = 0
                        tvUserName.layoutParams = layoutParams
                        tvContent.post(PostAvatarShowRunnable(this))
                    }
                })
                // Undoes the start listener: avatar and share icon come back, the wechat button
                // hides and stops pulsing, and the name gets its 48dp indent again.
                jzPlayer.videoResetListener = (object : () -> Unit {
                    override fun invoke() {
                        rlAvatar.visibility = View.VISIBLE
                        ivAvatarBg.visibility = View.VISIBLE
                        ivShare.visibility = View.VISIBLE
                        llWechatShare.visibility = View.GONE
                        llWechatShare.clearAnimation()
                        // Set to null so a later stopAnimation has nothing to stop for this row.
                        animatedView = null
                        val layoutParams = tvUserName.layoutParams as ViewGroup.MarginLayoutParams
                        layoutParams.leftMargin = AppUtil.dp2px(48f)
                        tvUserName.layoutParams = layoutParams
                        tvContent.post(PostAvatarHideRunnable(this))
                    }
                })
            }
            9 -> {
                LogUtil.log(TAG, "item.target.banner_lg_list = ${ob.target.banner_lg_list}")
                StatUtil.onEvent(52005002, mapOf("route" to com.google.gson.Gson().toJson(ob.route, HashMap::class.java)))
                // Exposure for the first banner is sent at bind time; later pages report from
                // onPageSelected below.
                if (ob.target.banner_lg_list.isNotEmpty()) {
                    StatUtil.onEvent(53009002, mapOf("bannerId" to "${ob.target.banner_lg_list[0].id}"))
                }
                val bannerList = ob.target.banner_lg_list
                if (bannerList.isEmpty()) return
                // start in the middle of the virtual page range so the banner can be swiped both ways
                var currentPageIndex = Int.MAX_VALUE / 2 - Int.MAX_VALUE / 2 % bannerList.size
                val llIndicator = helper.getView<LinearLayout>(2131364092)
                val banner = helper.getView<ViewPager>(2131367131)
                // Up to 10 pages on each side of the current one are kept alive.
                banner.offscreenPageLimit = 10
                banner.adapter = MainHot2BannerPagerAdapter(bannerList)
                // Set on every bind, so a rebound banner row starts again at banner 0.
                // current_banner_lg_page_position, stored on page change, is not read here.
                banner.currentItem = currentPageIndex

                // The ViewPager may be recycled from another banner row, so old listeners are
                // removed first; otherwise they would keep firing with that row's list.
                banner.clearOnPageChangeListeners()
                banner.onPageChangeListener {
                    onPageSelected {
                        // it is the virtual page, and it % size gives the real banner. For
                        // example, page 1073741821 with 4 banners is banner 1.
                        Log.d("convert_lg_banner", "${it % bannerList.size}")
                        StatUtil.onEvent(53009002, mapOf("bannerId" to "${item.target.banner_lg_list[it % bannerList.size].id}"))

                        // The indicator is rebuilt from scratch on each page change: one dot per
                        // banner, with the selected-style layout at the real index and the other
                        // layout everywhere else.
                        llIndicator.removeAllViews()
                        var i = 0
                        val size = bannerList.size - 1
                        while (i <= size) {
                            val bannerEntity = bannerList[i]
                            currentPageIndex = it
                            // Assigned inside the loop, but each pass writes the same value, so
                            // the result is the real index of the selected page.
                            item.target.current_banner_lg_page_position = it % bannerList.size
                            val dot: View
                            if (i == (it % bannerList.size)) {
                                dot = LayoutInflater.from(context).inflate(2131494344, llIndicator, false)
                            } else {
                                dot = LayoutInflater.from(context).inflate(2131494341, llIndicator, false)
                            }
                            llIndicator.addView(dot)
                            i++
                        }
                    }
                }
                // Draws the first indicator for currentPageIndex; because of the alignment above,
                // the selected dot is always at index 0 here.
                llIndicator.removeAllViews()
                var i = 0
                val size = bannerList.size - 1
                while (i <= size) {
                    val bannerEntity = bannerList[i]
                    val dot: View
                    if (i == (currentPageIndex % bannerList.size)) {
                        dot = LayoutInflater.from(context).inflate(2131494344, llIndicator, false)
                    } else {
                        dot = LayoutInflater.from(context).inflate(2131494341, llIndicator, false)
                    }
                    llIndicator.addView(dot)
                    i++
                }
            }

            11 -> {
                // This reads anchors_list[0] and [1] outside the try below, so the event is sent
                // only when the list holds at least two anchors.
                if (ob.target.anchors_list.size >= 2) {
                    StatUtil.onEvent(52005003, mapOf(
                            "liveroom1_id" to "${ob.target.anchors_list[0].id}",
                            "liveroom2_id" to "${ob.target.anchors_list[1].id}"))
                }
                // Two child views are registered so the fragment can tell which of the two anchors
                // was clicked.
                helper.addOnClickListener(2131365135)
                helper.addOnClickListener(2131365136)
                val bgImage0 = helper.getView<ImageView>(2131363407)
                val bgImage1 = helper.getView<ImageView>(2131363408)
                val headImage0 = helper.getView<ImageView>(2131363361)
                val headImage1 = helper.getView<ImageView>(2131363362)
                val tvUserName1 = helper.getView<TextView>(2131366803)
                val tvUserName2 = helper.getView<TextView>(2131366804)
                // The try keeps a list with fewer than two anchors, or a failing load, from
                // breaking the whole bind; the exception is printed and binding moves on.
                try {
                    val anchorEntity0 = ob.target.anchors_list[0]
                    val anchorEntity1 = ob.target.anchors_list[1]
                    // icon fills each background image and userIcon fills each round head image,
                    // anchor 0 on the left set of views and anchor 1 on the right.
                    ImageLoader.loadImage(helper.itemView.context, anchorEntity0.icon, 2131232918, bgImage0)
                    ImageLoader.loadImage(helper.itemView.context, anchorEntity1.icon, 2131232918, bgImage1)
                    ImageLoader.loadCircleImage(helper.itemView.context, anchorEntity0.userIcon, 2131233281, headImage0)
                    ImageLoader.loadCircleImage(helper.itemView.context, anchorEntity1.userIcon, 2131233281, headImage1)
                    tvUserName1.text = anchorEntity0.name
                    tvUserName2.text = anchorEntity1.name
                    LogUtil.log("MainHot2Adapter", ",convert,anchorEntity0=$anchorEntity0,anchorEntity1=$anchorEntity1")

                    val tagIcon0 = helper.getView<ImageView>(2131363479)
                    // The tag icons are loaded straight through Glide, not through ImageLoader.
                    Glide.with(helper.itemView.context).load(anchorEntity0.tag_icon_url).into(tagIcon0)

                    val tagIcon1 = helper.getView<ImageView>(2131363480)
                    Glide.with(helper.itemView.context).load(anchorEntity1.tag_icon_url).into(tagIcon1)

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            14 -> {
                // Without write-storage permission the entry view is hidden and the bind ends
                // before any ChoosePhotoPresenter state is read or changed.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    val quickCreateNew = helper.getView<View>(2131365134)
                    quickCreateNew.visibility = View.GONE
                    return
                }
                val quickCreateNew = helper.getView<View>(2131365134)
                quickCreateNew.visibility = View.VISIBLE
                // The row's photo_count and quick_cover are passed into ChoosePhotoPresenter,
                // whose shared state the checks below then read.
                ChoosePhotoPresenter.setLimitSize(ob.photo_count)
                ChoosePhotoPresenter.setQuickCover(ob.quick_cover)
                LogUtil.log(TAG, "Limit_size_photo = ${ChoosePhotoPresenter.getLimitSize()}")
                LogUtil.log(TAG, "ChoosePhotoPresenter.isNew = ${ChoosePhotoPresenter.isNew()}")
                if (!ChoosePhotoPresenter.isClosed()) {
                    StatUtil.onEvent(52011010)
                    // layoutPosition is recorded so the presenter knows where this row currently
                    // sits.
                    ChoosePhotoPresenter.setPosition(helper.layoutPosition)
                    val photos = ChoosePhotoPresenter.getPhotos()
                    if (StringUtil.isNotEmpty(photos)) {
                        // On first show, a new state resets and loads the photos at once.
                        // Otherwise the photos reload only when the face result's path differs
                        // from the saved one and hasShowSecretPolicy is true.
                        if (!ChoosePhotoPresenter.isShown()) {
                            if (ChoosePhotoPresenter.isNew()) {
                                LocalPhotoPresenter.resetPhotos(photos)
                                LocalPhotoPresenter.loadPhotos(photos)
                                ChoosePhotoPresenter.setShown(true)
                            } else {
                                val quickCreatePhoto = MyPreference.quickCreatePhoto
                                val faceResult = ChoosePhotoPresenter.getFaceResult()
                                // update is true whenever the saved path and the face result's
                                // path differ, including when faceResult is null and a path is
                                // saved.
                                var update = quickCreatePhoto != faceResult?.imagePath
                                LogUtil.log(TAG, "saved logoPath = " + quickCreatePhoto)
                                LogUtil.log(TAG, "result photoPath = " + faceResult?.imagePath)

                                // Without hasShowSecretPolicy nothing is posted or reloaded and
                                // shown stays false, so the whole check runs again on the next
                                // bind.
                                val hasShowSecretPolicy = MyPreference.getAttributeBoolean("hasShowSecretPolicy", false)
                                if (hasShowSecretPolicy) {
                                    // The event carries ui_type 1, kind face, the image path and
                                    // title. Saving the path afterwards makes the next comparison
                                    // equal, so the same result is not posted twice.
                                    if (faceResult != null && update) {
                                        val jobj = JSONObject()
                                        jobj.put("ui_type", 1)
                                        jobj.put("kind", "face")
                                        jobj.put("logo_url", faceResult.imagePath)
                                        jobj.put("title", faceResult.title)
                                        val event = QuickCreatePhotoEvent(jobj.toString())
                                        EventBus.getDefault().post(event)
                                        MyPreference.saveQuickCreatePhoto(faceResult.imagePath)
                                    }
                                } else {
                                    ChoosePhotoPresenter.setShown(false)
                                    update = false
                                }

                                if (update) {
                                    LocalPhotoPresenter.loadPhotos(photos)
                                    ChoosePhotoPresenter.setShown(true)
                                }
                            }
                        } else {
                            // Once shown, photos reload only when needsRefresh is set, and the
                            // flag is cleared right after so the next bind does not reload again.
                            if (ChoosePhotoPresenter.needsRefresh()) {
                                LocalPhotoPresenter.loadPhotos(photos)
                                ChoosePhotoPresenter.setNeedsRefresh(false)
                            }
                        }
                        helper.addOnClickListener(2131363395)
                        val rvList = helper.getView<RecyclerView>(2131365176)
                        // A horizontal layout manager and a new adapter are set on every bind, so
                        // the strip always shows the photos list read above.
                        rvList.layoutManager = LinearLayoutManager(rvList.context, LinearLayoutManager.HORIZONTAL, false)
                        val adapter = MainHotLocalPhotoAdapter(2131493750, photos)
                        adapter.setOnItemClickListener(LocalPhotoItemClickListener(this, photos))

                        rvList.adapter = adapter
                        // The cast holds because the start of convert already replaced the item
                        // view's params with MarginLayoutParams.
                        val lp = helper.itemView.layoutParams as ViewGroup.MarginLayoutParams
                        lp.bottomMargin = AppUtil.dp2px(16f)
                        helper.itemView.layoutParams = lp
                        // Whether the entry shows follows isEntryVisible, while the photo strip
                        // itself is bound either way.
                        if (ChoosePhotoPresenter.isEntryVisible()) {
                            helper.setGone(2131365134, false)  // BRVAH 3's setGone(id, isGone)
                        } else {
                            helper.setGone(2131365134, true)
                        }
                    } else {
                        // With no photos, the bottom gap collapses to 0 and the entry is hidden,
                        // the same as the closed case below.
                        val lp = helper.itemView.layoutParams as ViewGroup.MarginLayoutParams
                        lp.bottomMargin = AppUtil.dp2px(0f)
                        helper.itemView.layoutParams = lp
                        helper.setGone(2131365134, true)
                    }
                } else {
                    val lp = helper.itemView.layoutParams as ViewGroup.MarginLayoutParams
                    lp.bottomMargin = AppUtil.dp2px(0f)
                    helper.itemView.layoutParams = lp
                    helper.setGone(2131365134, true)
                }

            }
            16 -> {
                // Exposure is reported with the row's topic_id on every bind.
                StatUtil.onEvent(52005004, mapOf("topic_id" to "${ob.target.topic_id}"))
                helper.addOnClickListener(2131364120)
                val rvList = helper.getView<RecyclerView>(2131365176)
                rvList.layoutManager = LinearLayoutManager(rvList.context, LinearLayoutManager.HORIZONTAL, false)
                // The tag stays null until the line below sets it to quan_id, so a recycled view
                // that already has a tag skips adding another snap helper; androidx SnapHelper
                // throws if a second one is attached to the same RecyclerView.
                if (rvList.tag == null) {
                    GravitySnapHelper(Gravity.START).attachToRecyclerView(rvList)
                }
                rvList.tag = ob.quan_id
                // The adapter gets its own mutable copy of topic_list.
                val adapter = MainHotTopicListAdapter(ob.target.topic_list.toMutableList())
                // Child clicks inside the carousel go to TopicChildClickListener, which receives
                // this row's holder.
                adapter.setOnItemChildClickListener(TopicChildClickListener(helper))
                rvList.adapter = adapter
            }
        }
    }

    /**
     * Fills the author header for a video row and registers its clicks; at the one call shown,
     * item and ob are the same object.
     */
    private fun bindUserInfo(helper: BaseViewHolder, item: Ob, ob: Ob) {
        helper.addOnClickListener(R.id.rl_user_info)
        val headImg = helper.getView<ImageView>(R.id.iv_head)
        val ivAvatarBottom = helper.getView<ImageView>(R.id.iv_avatar_bottom)
        val tvUserName = helper.getView<TextView>(R.id.text_author_name)
        val tvCountTime = helper.getView<TextView>(R.id.tv_count_time)
        val tvAttention = helper.getView<TextView>(R.id.tv_attention)
        val attentionLayout = helper.getView<TextView>(R.id.attention_layout)

        // is_attention 0 shows the follow button and 1 hides it.
        when (ob.is_attention) {
            0 -> {
                tvAttention.visibility = View.VISIBLE
                attentionLayout?.visibility = View.VISIBLE
            }
            1 -> {
                tvAttention.visibility = View.GONE
                attentionLayout?.visibility = View.GONE
            }
        }
        tvUserName.text = item.user.name
        // The author icon is loaded as a circle, with the default avatar drawable passed along for
        // that load.
        ImageLoader.loadCircleImage(ivAvatarBottom.context, item.user.icon, R.drawable.icon_hot2_avatar_default, ivAvatarBottom)

        helper.addOnClickListener(R.id.rl_avatar)
        helper.addOnClickListener(R.id.tv_attention)
        // bindUserInfo is only called from the type 0 branch, so this check always passes at that
        // call.
        if (ob.itemType == 0) {
            tvCountTime.text = ob.user.info
        }
    }

    // The page pauses: the playing row's share pulse stops; the player itself is paused by the
    // page (Jzvd.goOnPlayOnPause)
    fun pauseVideo() {
        stopAnimation()
    }

    fun postUpdate() {
        // Posts PostUpdateRunnable to the application's handler, so the update runs later from
        // that handler's queue instead of during this call.
        MyApplication.getHandler().post(PostUpdateRunnable(this))
    }
}
