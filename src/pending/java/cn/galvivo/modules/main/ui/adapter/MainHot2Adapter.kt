package cn.galvivo.modules.main.ui.adapter

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.galvivo.application.MyApplication
import cn.galvivo.bean.MainHotNewEntity.Ob
import cn.galvivo.modules.album_new.model.msgevent.QuickCreatePhotoEvent
import cn.galvivo.modules.album_new.presenter.ChoosePhotoPresenter
import cn.galvivo.modules.album_new.presenter.LocalPhotoPresenter
import cn.galvivo.modules.main.ui.fragment.MainHot2Fragment
import cn.galvivo.modules.main.ui.views.CustomJZPlayer
import cn.galvivo.util.CountFormatter
import cn.galvivo.util.EventTracker
import cn.galvivo.util.ImageLoader
import cn.galvivo.util.LogUtil
import cn.galvivo.util.MyPreference
import cn.galvivo.util.StringUtil
import cn.galvivo.util.event.Analytics

import com.blankj.utilcode.util.E
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

import kotlin.jvm.internal.Ref

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.jetbrains.anko.support.v4.onPageChangeListener

class MainHot2Adapter(val fragment: MainHot2Fragment, data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    var animatedView: View? = null

    var itemPosition: Int = 0

    init {
        addItemType(0, 2131493746)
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

    private fun createScaleAnimation(): ScaleAnimation {
        // This scales from 0.8 to 1.0 around the view centre over 1500 ms, reversing forever. It
        // runs until clearAnimation is called.
        val scaleAnimation = ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
        scaleAnimation.duration = 1500
        scaleAnimation.repeatCount = Animation.INFINITE
        scaleAnimation.repeatMode = Animation.REVERSE
        scaleAnimation.fillAfter = false
        return scaleAnimation
    }
    fun stopAnimation(){
        animatedView?.clearAnimation()
    }
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        Log.d("convert_position", "${helper.adapterPosition}")
        val position = helper.adapterPosition
        val ob = item as Ob
        // The bind time is stamped on the item each time the row is bound, not only the first
        // time.
        ob.visible_time = System.currentTimeMillis()
        if (helper.adapterPosition == 0){
            val itemView = helper.itemView
            var lp = itemView.layoutParams
            // Layout params are wrapped in MarginLayoutParams when needed so a margin can be set.
            // Only the first row gets a 12 top margin, and every other row is reset to 0 because
            // holders are recycled.
            if (lp !is ViewGroup.MarginLayoutParams) {
                lp = ViewGroup.MarginLayoutParams(lp)
            }
            lp.topMargin = E.a(12f)
            helper.itemView.layoutParams = lp
        }else{
            val itemView = helper.itemView
            var lp = itemView.layoutParams
            if (lp !is ViewGroup.MarginLayoutParams) {
                lp = ViewGroup.MarginLayoutParams(lp)
            }
            lp.topMargin = E.a(0f)
            helper.itemView.layoutParams = lp
        }

        ob.current_time_millis = System.currentTimeMillis()
        var font: Typeface? = null
        // A failure to load the font is only printed. The count texts then keep their default
        // typeface.
        try {
            font = ResourcesCompat.getFont(mContext, 2131296256)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        when (helper.itemViewType) {
            0 -> {
                EventTracker.track(52005001, fragment.buildTraceParams(ob, position))
                bindUserInfo(helper, ob, ob)
                helper.addOnClickListener(2131362098)
                helper.addOnClickListener(2131364154)
                helper.addOnClickListener(2131364019)
                helper.addOnClickListener(2131364064)
                helper.addOnClickListener(2131364181)
                helper.addOnClickListener(2131366770)
                helper.addOnClickListener(2131364600)
                val tvPraise = helper.getView<TextView>(2131366565)
                val likeImage = helper.getView<ImageView>(2131363571)
                val likeContainer = helper.getView<LinearLayout>(2131364154)
                var lastClickTime: Long = 0
                // The last click time is held in a LongRef so the touch listener can update it
                // between touches. It starts at 0 for every bind.
                likeContainer.setOnTouchListener(AdapterTouchListener(this, Ref.LongRef().apply{
                    element = lastClickTime
                },item))
                val tvComment = helper.getView<TextView>(2131366152)
                val tvShare = helper.getView<TextView>(2131366664)
                val playCount = helper.getView<ImageView>(2131363477)
                val cardView = helper.getView<LinearLayout>(2131364211)
                val tvIntro = helper.getView<TextView>(2131366770)
                val tvPlayCount = helper.getView<TextView>(2131366560)

                font?.let {
                    tvPraise.typeface = it
                    tvComment.typeface = it
                    tvShare.typeface = it
                    tvPlayCount.typeface = it
                }

                tvPlayCount.text = "${CountFormatter.format(ob.target.play_count)}次播放"
                if (ob.liked == 0) {
                    likeImage.setImageResource(2131234218)
                } else {
                    likeImage.setImageResource(2131234221)
                }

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
                if (ob.share_count == 0) {
                    tvShare.text = "转发"
                } else {
                    tvShare.text = CountFormatter.format(ob.share_count)
                }
                val jzPlayer: CustomJZPlayer = helper.getView(2131364600)
                val coverVp: CardView = helper.getView(2131362098)
                val tvContent: TextView = helper.getView(2131366159)
                val tvUserName: TextView = helper.getView(2131366802)
                val tvCountTime: TextView = helper.getView(2131366175)
                val tvAttention: TextView = helper.getView(2131366071)
                helper.getView<View>(2131366940)
                helper.getView<View>(2131362404)
                val ivTag = helper.getView<ImageView>(2131363526)
                // 头像背景栏
                val rlAvatar = helper.getView<View>(2131364949)
                val ivShare = helper.getView<View>(2131363606)
                val llWechatShare = helper.getView<View>(2131364234)
                helper.getView<View>(2131364181)
                // 头像
                val ivAvatarBg = helper.getView<View>(2131363363)
                rlAvatar.visibility = View.VISIBLE
                ivAvatarBg.visibility = View.VISIBLE

                helper.addOnClickListener(2131365134)
                helper.getView<View>(2131364001)
                // The position is stored as a tag so the posted runnable can check the view still
                // belongs to this row after recycling.
                tvContent.tag = helper.adapterPosition
                tvContent.post(PostBindRunnable(this, tvContent, helper, ob))
                jzPlayer.bindItem(ob, helper.adapterPosition, fragment)
                jzPlayer.seekToInAdvance = ob.target.seekTo

                // When the video starts, the avatar and share icon give way to the WeChat share
                // button, which pulses. The name loses its 48 left margin because the avatar is
                // gone.
                jzPlayer.setVideoStartListener(object : () -> Unit {
                    override fun invoke() {
                        rlAvatar.visibility = View.GONE
                        ivAvatarBg.visibility = View.GONE
                        ivShare.visibility = View.GONE
                        llWechatShare.visibility = View.VISIBLE
                        // Only one view is tracked for the pulse, so stopAnimation clears only the
                        // share button of the last started video.
                        animatedView = llWechatShare
                        llWechatShare.clearAnimation()
                        val animation = createScaleAnimation()
                        llWechatShare.startAnimation(animation)
                        val layoutParams = tvUserName.layoutParams as ViewGroup.MarginLayoutParams
                        layoutParams.leftMargin = 0
                        tvUserName.layoutParams = layoutParams
                        tvContent.post(PostAvatarShowRunnable(this))
                    }
                })
                // Reset undoes everything the start listener did. That includes restoring the 48
                // margin and dropping animatedView so stopAnimation has nothing to clear.
                jzPlayer.setVideoResetListener(object : () -> Unit {
                    override fun invoke() {
                        rlAvatar.visibility = View.VISIBLE
                        ivAvatarBg.visibility = View.VISIBLE
                        ivShare.visibility = View.VISIBLE
                        llWechatShare.visibility = View.GONE
                        llWechatShare.clearAnimation()
                        animatedView = null
                        val layoutParams = tvUserName.layoutParams as ViewGroup.MarginLayoutParams
                        layoutParams.leftMargin = E.a(48f)
                        tvUserName.layoutParams = layoutParams
                        tvContent.post(PostAvatarHideRunnable(this))
                    }
                })
            }
            9 -> {
                LogUtil.log(TAG, "item.target.banner_lg_list = ${ob.target.banner_lg_list}")
                EventTracker.track(52005002, mapOf("route" to com.google.gson.j().a(ob.route, HashMap::class.java)))
                if (ob.target.banner_lg_list.isNotEmpty()) {
                    EventTracker.track(53009002, mapOf("bannerId" to "${ob.target.banner_lg_list[0].id}"))
                }
                val bannerList = ob.target.banner_lg_list
                // An empty banner list leaves convert before any view is touched, so the indicator
                // and pager keep whatever a recycled holder last showed.
                if (bannerList.isEmpty()) return
                // start in the middle of the virtual page range so the banner can be swiped both ways
                var currentPageIndex = Int.MAX_VALUE / 2 - Int.MAX_VALUE / 2 % bannerList.size
                val llIndicator = helper.getView<LinearLayout>(2131364092)
                val banner = helper.getView<ViewPager>(2131367131)
                banner.offscreenPageLimit = 10
                banner.adapter = MainHot2BannerPagerAdapter(bannerList)
                banner.currentItem = currentPageIndex

                // Listeners are cleared first because this holder can be rebound with another Ob.
                // Without it, every bind would add one more listener, and stale ones would track
                // and redraw dots for an old list.
                banner.clearOnPageChangeListeners()
                banner.onPageChangeListener {
                    onPageSelected {
                        Log.d("convert_lg_banner", "${it % bannerList.size}")
                        // The page index is virtual, so it is always reduced modulo the list size
                        // before indexing. That keeps it inside 0 until size - 1 however far the
                        // user swipes.
                        EventTracker.track(53009002, mapOf("bannerId" to "${item.target.banner_lg_list[it % bannerList.size].id}"))

                        // The dots are rebuilt from scratch on every page change: exactly one
                        // selected dot at the real position, and one normal dot for each other
                        // banner.
                        llIndicator.removeAllViews()
                        var i = 0
                        val size = bannerList.size - 1
                        while (i <= size) {
                            val bannerEntity = bannerList[i]
                            currentPageIndex = it
                            // The real banner position is stored on the item so that later binds
                            // or other screens can read which banner was last shown.
                            item.target.current_banner_lg_page_position = it % bannerList.size
                            val dot: View
                            if (i == (it % bannerList.size)) {
                                dot = mLayoutInflater.inflate(2131494344, llIndicator, false)
                            } else {
                                dot = mLayoutInflater.inflate(2131494341, llIndicator, false)
                            }
                            llIndicator.addView(dot)
                            i++
                        }
                    }
                }
                // This draws the first set of dots for the start page. The page listener only
                // fires once the user swipes, so without this the indicator would stay empty.
                llIndicator.removeAllViews()
                var i = 0
                val size = bannerList.size - 1
                while (i <= size) {
                    val bannerEntity = bannerList[i]
                    val dot: View
                    if (i == (currentPageIndex % bannerList.size)) {
                        dot = mLayoutInflater.inflate(2131494344, llIndicator, false)
                    } else {
                        dot = mLayoutInflater.inflate(2131494341, llIndicator, false)
                    }
                    llIndicator.addView(dot)
                    i++
                }
            }

            11 -> {
                // This reads anchors_list[0] and [1] outside the try below. A list with fewer than
                // two anchors throws here, not inside the guarded block.
                EventTracker.track(52005003, mapOf(
                        "liveroom1_id" to "${ob.target.anchors_list[0].id}",
                        "liveroom2_id" to "${ob.target.anchors_list[1].id}"))
                helper.addOnClickListener(2131365135)
                helper.addOnClickListener(2131365136)
                val bgImage0 = helper.getView<ImageView>(2131363407)
                val bgImage1 = helper.getView<ImageView>(2131363408)
                val headImage0 = helper.getView<ImageView>(2131363361)
                val headImage1 = helper.getView<ImageView>(2131363362)
                val tvUserName1 = helper.getView<TextView>(2131366803)
                val tvUserName2 = helper.getView<TextView>(2131366804)
                // The try covers image loading and names for both anchors. Any failure is only
                // printed, which can leave the views showing data from the previous bind.
                try {
                    val anchorEntity0 = ob.target.anchors_list[0]
                    val anchorEntity1 = ob.target.anchors_list[1]
                    ImageLoader.loadImage(helper.itemView.context, anchorEntity0.icon, 2131232918, bgImage0)
                    ImageLoader.loadImage(helper.itemView.context, anchorEntity1.icon, 2131232918, bgImage1)
                    ImageLoader.loadAvatar(helper.itemView.context, anchorEntity0.userIcon, 2131233281, headImage0)
                    ImageLoader.loadAvatar(helper.itemView.context, anchorEntity1.userIcon, 2131233281, headImage1)
                    tvUserName1.text = anchorEntity0.name
                    tvUserName2.text = anchorEntity1.name
                    LogUtil.log("MainHot2Adapter", ",convert,anchorEntity0=$anchorEntity0,anchorEntity1=$anchorEntity1")

                    val tagIcon0 = helper.getView<ImageView>(2131363479)
                    com.bumptech.glide.n.b(helper.itemView.context).a(anchorEntity0.tag_icon_url).a(tagIcon0)

                    val tagIcon1 = helper.getView<ImageView>(2131363480)
                    com.bumptech.glide.n.b(helper.itemView.context).a(anchorEntity1.tag_icon_url).a(tagIcon1)

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            14 -> {
                // Without storage permission the quick-create entry is hidden and binding stops.
                // The bottom margin and photo list are not updated on this path.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    val quickCreateNew = helper.getView<View>(2131365134)
                    quickCreateNew.visibility = View.GONE
                    return
                }
                val quickCreateNew = helper.getView<View>(2131365134)
                quickCreateNew.visibility = View.VISIBLE
                // The limit and cover are pushed into the shared ChoosePhotoPresenter state on
                // every bind. The last bound item of type 14 decides them.
                ChoosePhotoPresenter.setLimitSize(ob.photo_count)
                ChoosePhotoPresenter.setQuickCover(ob.quick_cover)
                LogUtil.log(TAG, "Limit_size_photo = ${ChoosePhotoPresenter.getLimitSize()}")
                LogUtil.log(TAG, "ChoosePhotoPresenter.isNew = ${ChoosePhotoPresenter.isNew()}")
                if (!ChoosePhotoPresenter.isClosed()) {
                    Analytics.track(52011010)
                    ChoosePhotoPresenter.setPosition(helper.layoutPosition)
                    val photos = ChoosePhotoPresenter.getPhotos()
                    if (StringUtil.isNotEmpty(photos)) {
                        if (!ChoosePhotoPresenter.isShown()) {
                            // The first time, photos are reset and loaded, then marked shown so
                            // later binds skip this branch.
                            if (ChoosePhotoPresenter.isNew()) {
                                LocalPhotoPresenter.resetPhotos(photos)
                                LocalPhotoPresenter.loadPhotos(photos)
                                ChoosePhotoPresenter.setShown(true)
                            } else {
                                val quickCreatePhoto = MyPreference.quickCreatePhoto
                                val faceResult = ChoosePhotoPresenter.getFaceResult()
                                // Photos only reload when the saved quick-create path differs from
                                // the current face result path. A null face result also counts as
                                // different unless the saved value is null.
                                var update = quickCreatePhoto != faceResult?.path
                                LogUtil.log(TAG, "saved logoPath = " + quickCreatePhoto)
                                LogUtil.log(TAG, "result photoPath = " + faceResult?.path)

                                val hasShowSecretPolicy = MyPreference.getAttributeBoolean("hasShowSecretPolicy", false)
                                // Until the secret policy has been shown, nothing is posted, shown
                                // is reset to false and update is forced off, so no reload happens
                                // on this bind.
                                if (hasShowSecretPolicy) {
                                    if (faceResult != null && update) {
                                        val jobj = JSONObject()
                                        jobj.put("ui_type", 1)
                                        jobj.put("kind", "face")
                                        jobj.put("logo_url", faceResult.path)
                                        jobj.put("title", faceResult.title)
                                        val event = QuickCreatePhotoEvent(jobj.toString())
                                        EventBus.getDefault().post(event)
                                        // The path is saved only after the event is posted. That
                                        // way the same face result does not post again on the next
                                        // bind.
                                        MyPreference.saveQuickCreatePhoto(faceResult.path)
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
                            // Once shown, photos reload only when a refresh was requested, and the
                            // flag is cleared so the reload runs once.
                            if (ChoosePhotoPresenter.needsRefresh()) {
                                LocalPhotoPresenter.loadPhotos(photos)
                                ChoosePhotoPresenter.setNeedsRefresh(false)
                            }
                        }
                        helper.addOnClickListener(2131363395)
                        val rvList = helper.getView<RecyclerView>(2131365176)
                        rvList.layoutManager = LinearLayoutManager(rvList.context, LinearLayoutManager.HORIZONTAL, false)
                        val adapter = MainHotLocalPhotoAdapter(2131493750, photos)
                        adapter.setOnItemClickListener(LocalPhotoItemClickListener(this, photos))

                        rvList.adapter = adapter
                        // This cast assumes the item view already has MarginLayoutParams. The
                        // top-margin code near the start of convert ensures that.
                        val lp = helper.itemView.layoutParams as ViewGroup.MarginLayoutParams
                        lp.bottomMargin = E.a(16f)
                        helper.itemView.layoutParams = lp
                        if (ChoosePhotoPresenter.isEntryVisible()) {
                            helper.setGone(2131365134, true)
                        } else {
                            helper.setGone(2131365134, false)
                        }
                    } else {
                        val lp = helper.itemView.layoutParams as ViewGroup.MarginLayoutParams
                        lp.bottomMargin = E.a(0f)
                        helper.itemView.layoutParams = lp
                        helper.setGone(2131365134, false)
                    }
                } else {
                    val lp = helper.itemView.layoutParams as ViewGroup.MarginLayoutParams
                    lp.bottomMargin = E.a(0f)
                    helper.itemView.layoutParams = lp
                    helper.setGone(2131365134, false)
                }

            }
            16 -> {
                EventTracker.track(52005004, mapOf("topic_id" to "${ob.target.topic_id}"))
                helper.addOnClickListener(2131364120)
                val rvList = helper.getView<RecyclerView>(2131365176)
                rvList.layoutManager = LinearLayoutManager(rvList.context, LinearLayoutManager.HORIZONTAL, false)
                // The snap helper is attached only on the first bind of this RecyclerView. The tag
                // is null until it is set below, so a recycled view is not given a second helper.
                if (rvList.tag == null) {
                    com.github.rubensousa.gravitysnaphelper.c_2(Gravity.START).a(rvList)
                }
                rvList.tag = ob.quan_id
                val adapter = MainHotTopicListAdapter(ob.target.topic_list)
                adapter.setOnItemChildClickListener(TopicChildClickListener(helper))
                rvList.adapter = adapter
            }
        }
    }

    private fun bindUserInfo(helper: BaseViewHolder, item: Ob, ob: Ob) {
        helper.addOnClickListener(2131365033)
        val headImg = helper.getView<ImageView>(2131363365)
        val ivAvatarBottom = helper.getView<ImageView>(2131363364)
        val tvUserName = helper.getView<TextView>(2131366802)
        val tvCountTime = helper.getView<TextView>(2131366175)
        val tvAttention = helper.getView<TextView>(2131366071)
        val attentionLayout = helper.getView<TextView>(2131362404)

        // Only values 0 and 1 change visibility. Any other value leaves the follow views as the
        // recycled holder had them.
        when (ob.is_attention()) {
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
        ImageLoader.loadAvatar(ivAvatarBottom.context, item.user.icon, 2131233281, ivAvatarBottom)

        helper.addOnClickListener(2131364949)
        helper.addOnClickListener(2131366071)
        // The count/time line is set only for type 0 items. For other types it keeps recycled
        // text.
        if (ob.itemType == 0) {
            tvCountTime.text = ob.user.info
        }
    }

    fun postUpdate() {
        // The update is posted to the app handler, so it runs on a later pass of the looper rather
        // than inside the current call.
        MyApplication.getHandler().post(PostUpdateRunnable(this))
    }
}
