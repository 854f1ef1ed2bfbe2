/*
 * Binds a mixed list for a RecyclerView with date header rows (type -1) and video rows (type 0).
 * For each video row, convert sizes the player card from the clip's aspect ratio. After the text
 * is laid out, it stretches a divider across player, margin and text. Player events go to
 * statistics, sharing and mOnGoDetail, and the row's state decides whether playback stops or
 * resumes on bind.
 */
package cn.galvivo.ui.adapter

import analytics2.StatUtil
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import app.business.AutoPlayCallback
import app.community.ShareHelper
import app.richtext.RichTextHelper
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.bean.UserDetailVideoDateTitleItemEntity
import cn.galvivo.bean.UserDetailVideoEntity
import cn.galvivo.modules.main.ui.views.AutoPlayView
import cn.galvivo.modules.main.ui.views.PlaybackControl
import cn.galvivo.utilcode.util.DensityUtils
import cn.galvivo.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlin.jvm.internal.Ref

/**
 * sourcePage is passed to every bound player and may be null.
 */
class UserWorkAdapter(data: MutableList<MultiItemEntity>, var sourcePage: String?) :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    companion object {
        /**
         * Runs after layout. The tag comparison skips the update if the row has since been rebound
         * to another position. The height is player height plus 58dp plus the measured text
         * height.
         */
        fun updateDividerLayout(tvContent: TextView, helper: BaseViewHolder, divideParams: ViewGroup.LayoutParams, imgViewH: Ref.DoubleRef, divider: View) {
            if (tvContent.tag == helper.adapterPosition) {
                divideParams.width = DensityUtils.dp2px(1F).toInt()
                divideParams.height = imgViewH.element.toInt() + DensityUtils.dp2px(58F).toInt() + tvContent.height
                divider.layoutParams = divideParams
            }
        }
    }

    /**
     * Must be assigned before any player reports stop, because that event calls it.
     */
    lateinit var mOnGoDetail: AutoPlayCallback

    /**
     * Type -1 maps to the date header layout and 0 to the video layout. The registered ids enable
     * child-click events on the player card and the censoring label.
     */
    init {
        addItemType(-1, R.layout.item_user_work_date)
        addItemType(0, R.layout.item_user_work_video)
        addChildClickViewIds(R.id.card_play_view, R.id.tv_censoring)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (helper.itemViewType) {
            // date title row
            -1 -> {
                val tvYear = helper.getView<TextView>(R.id.year)
                val date = helper.getView<TextView>(R.id.date)
                val month = helper.getView<TextView>(R.id.month)
                val tvStatus = helper.getView<TextView>(R.id.tv_status)
                val layoutHeader = helper.getView<LinearLayout>(R.id.layout_header)
                // The date is split on dashes. With fewer than three parts, the year and date
                // texts are left as they were.
                val dateInfo = (item as UserDetailVideoDateTitleItemEntity).date.split("-")
                if (dateInfo.size > 2) {
                    tvYear.text = dateInfo[0]
                    date.text = "${dateInfo[1]}/${dateInfo[2]}"
                }

                // The non-null assertion below throws if the font cannot be loaded.
                val face = ResourcesCompat.getFont(tvYear.context, R.font.digifaceasterisks)

                date.typeface = face!!
            }

            // video row
            0 -> {
                val data = item as UserDetailVideoEntity.Video.Data
                val playView = helper.getView<AutoPlayView>(R.id.data_play_view)
                val tvContent = helper.getView<TextView>(R.id.info)
                val tvCensoring = helper.getView<TextView>(R.id.tv_censoring)
                val cvVideoView = helper.getView<CardView>(R.id.card_play_view)
                val rootView = helper.getView<RelativeLayout>(R.id.root_view)
                val divider = helper.getView<View>(R.id.divider)
                val ivHot = helper.getView<ImageView>(R.id.img_hot)
                // An empty hotUrl hides the badge; any other value is loaded into it.
                if (data.target.hotUrl != "") {
                    ivHot.visibility = View.VISIBLE
                    ImageLoader.loadImageSimple(ivHot.context, data.target.hotUrl, ivHot)
                } else {
                    ivHot.visibility = View.GONE
                }
                // When video_censor is 1, the text goes through RichTextHelper and the censoring
                // label shows. Any other value shows plain text.
                if (data.target.video_censor == 1) {
                    RichTextHelper.setVerifyText(context, tvContent, data.info)
                    tvCensoring.visibility = View.VISIBLE
                } else {
                    tvCensoring.visibility = View.GONE
                    tvContent.text = data.info
                }
                addChildClickViewIds(R.id.card_play_view)
                addChildClickViewIds(R.id.tv_censoring)
                val playParams = cvVideoView.layoutParams
                val videoParams = playView.layoutParams
                val divideParams = divider.layoutParams
                var imgViewW = 0.0
                // Boxed so the posted divider callback can read the computed height.
                var imgViewH = Ref.DoubleRef()
                val screenWidth = ScreenUtils.getScreenWidth().toDouble()
                var imgWidth = data.target.mp4Width.toDouble()
                var imgHeight = data.target.mp4Height.toDouble()
                // size the player by the video's aspect ratio
                if (imgWidth / imgHeight >= (32.0 / 19.0)) {
                    // There are seven aspect-ratio bands, and usable width is screen width minus
                    // 68dp. Example: a 1080px screen at density 3 gives 876px, and a 1920x1080
                    // clip (ratio 1.78, at least 32/19) gets 876x492.75, truncated to 876x492
                    // below. A zero height gives infinity and takes this band; zero by zero gives
                    // NaN, matches no band and leaves both sizes 0.
                    imgViewW = screenWidth - DensityUtils.dp2px(68F)
                    imgViewH.element = imgViewW * 9 / 16
                } else if (imgWidth / imgHeight < (32.0 / 19.0) && imgWidth / imgHeight >= (4.0 / 3.0)) {
                    imgViewW = (screenWidth - DensityUtils.dp2px(68F)) * 3 / 4
                    imgViewH.element = imgViewW * 3 / 4
                } else if (imgWidth / imgHeight < (4.0 / 3.0) && imgWidth / imgHeight >= (1.0 / 1.0)) {
                    // Ratios from 1 up to 4/3 get a square at 60% of usable width.
                    imgViewW = (screenWidth - DensityUtils.dp2px(68F)) * 0.6
                    imgViewH.element = imgViewW
                } else if (imgWidth / imgHeight < (1.0 / 1.0) && imgWidth / imgHeight > (18.0 / 23.0)) {
                    imgViewW = (screenWidth - DensityUtils.dp2px(68F)) * 3 / 5
                    imgViewH.element = imgViewW
                } else if (imgWidth / imgHeight <= (18.0 / 23.0) && imgWidth / imgHeight > (9.0 / 16.0)) {
                    // Ratios in (9/16, 18/23] get a 3:4 box at 9/16 of usable width.
                    imgViewW = (screenWidth - DensityUtils.dp2px(68F)) * 9 / 16
                    imgViewH.element = imgViewW * (4.0 / 3.0)
                } else if (imgWidth / imgHeight <= (9.0 / 16.0) && imgWidth / imgHeight > (6.0 / 13.0)) {
                    imgViewW = (screenWidth - DensityUtils.dp2px(68F)) * 27 / 64
                    imgViewH.element = imgViewW * 16 / 9
                } else if (imgWidth / imgHeight <= (6.0 / 13.0)) {
                    // Ratios at or below 6/13 keep the 27/64 width but stretch to a 9:19.5 box.
                    imgViewW = (screenWidth - DensityUtils.dp2px(68F)) * 27 / 64
                    imgViewH.element = imgViewW * 19.5 / 9
                }

                // The card and the inner player get identical truncated pixel sizes.
                playParams.width = imgViewW.toInt()
                playParams.height = imgViewH.element.toInt()
                cvVideoView.layoutParams = playParams
                videoParams.width = imgViewW.toInt()
                videoParams.height = imgViewH.element.toInt()
                playView.layoutParams = videoParams
                // The position tag lets the posted divider update detect a recycled row.
                tvContent.tag = helper.adapterPosition
                tvContent.post {
                    updateDividerLayout(tvContent, helper, divideParams, imgViewH, divider)
                }
                playView.bindData(data.target, sourcePage)
                playView.setMOnClickEventListener(object : PlaybackControl {

                    // Play start hides the hot badge and records a statistics event keyed by the
                    // video id.
                    override fun start() {
                        ivHot.visibility = View.INVISIBLE
                        val eventContent = hashMapOf<String, Any>()
                        eventContent["videoId"] = "${data.target.id}"
                        // play-click statistics event
                        StatUtil.onEvent(
                                51909004,
                                eventContent)
                    }

                    // Stop hands this row's data to mOnGoDetail.
                    override fun stop() {
                        mOnGoDetail.onAutoPlay(data)
                    }

                    // Pause and resume both report the video id to ShareHelper, differing only in
                    // the second argument: 1 here and 2 on resume.
                    override fun pause() {
                        ShareHelper.instance.shareFromSlide("${data.target.id}", 1, context)
                    }

                    override fun resume() {
                        ShareHelper.instance.shareFromSlide("${data.target.id}", 2, context)
                    }
                })
                // State 0 stops playback and 1 resumes or starts it; any other value leaves the
                // player untouched.
                when (data.state) {
                    0 -> {
                        playView.stopPlayback()
                    }
                    1 -> {
                        playView.resumeOrPlay()
                    }
                }
            }
        }
    }
}
