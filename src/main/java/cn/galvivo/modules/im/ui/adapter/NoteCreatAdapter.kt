/*
 * Renders a course note as a RecyclerView list built from NoteMsgBean items, with rows for title
 * and description editors, section titles, coloured notices, supplements and sender message
 * bubbles. getItemViewType and onCreateViewHolder pick a holder from each item's viewType, and
 * onBindViewHolder fills it. Message rows go through bindMsgBodies, which builds text, image,
 * video, audio and custom cards inside one content layout. Taps on media download files on a
 * shared executor, then post the results to the UI handler to play or open them. Outside preview
 * mode they also send analytics events tagged with the fields set by setNoteInfo.
 */
package cn.galvivo.modules.im.ui.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.AnimationDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import callback.DownloadStatusListener
import callback.ExpiredCallback
import callback.TextInputListener
import callback.TextResultListener

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.consts.ColorvPlace
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.im.model.bean.ContentBean
import cn.galvivo.modules.im.model.bean.DataBean
import cn.galvivo.modules.im.model.bean.ImageBean
import cn.galvivo.modules.im.model.bean.MsgBody
import cn.galvivo.modules.im.model.bean.NoteMsgBean
import cn.galvivo.modules.im.ui.activity.IMVideoDetailActivity
import cn.galvivo.im.view.CircleImageView
import cn.galvivo.modules.im.util.FileUtil
import cn.galvivo.ormlite.model.Slide
import cn.galvivo.ormlite.model.Video
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.ClickUtil
import cn.galvivo.util.DateUtils
import cn.galvivo.util.EmojiUtils
import cn.galvivo.util.NetworkUtil
import cn.galvivo.util.ValidationUtils
import cn.galvivo.util.inflater
import cn.galvivo.utilcode.util.ThreadUtils

import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback

import download.MaterialDownloadHelper
import app.util2.ImageLoader
import app.im.chat.MediaPlayerUtil
import app.media3.ShareHelper
import span.ImageSpanDrawable
import analytics2.StatUtil

import java.io.File
import java.io.FileInputStream
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors

import net.soulwolf.widget.ratiolayout.widget.RatioCardView

/**
 * previewMode turns message rows grey instead of white and suppresses every analytics event sent
 * from this adapter and from ImageDownloadTask.
 */
class NoteCreatAdapter(
    val context: Context,
    private val previewMode: Boolean = false,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set only through updateData, which also refreshes the whole list, and a null list gives zero
     * rows.
     */
    var data: List<NoteMsgBean>? = null
        private set
    /**
     * InputTextWatcher reads titleEditListener and TitleTextWatcher reads desEditListener on every
     * edit, and a null listener means the edit is not reported.
     */
    internal var titleEditListener: TextResultListener? = null
    internal var desEditListener: TextInputListener? = null
    internal var downLoadStatusListener: DownloadStatusListener? = null
    internal var expiredCallback: ExpiredCallback? = null
    /**
     * These note fields are copied into every analytics event, so until setNoteInfo runs, events
     * carry empty strings and 0.
     */
    var groupId: String? = null
    var noteTitle: String? = null
    var noteId: Int = 0
    var goodsId: Int = 0
    var goodsName: String? = null

    fun updateData(data: List<NoteMsgBean>?) {
        this.data = data
        // Rebinds every row with no diffing, so any change to the list redraws all of it.
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        return this.data?.size ?: 0
    }

    /**
     * The watchers read these fields on every edit, so setting or replacing them after the rows
     * exist still takes effect.
     */
    fun setEditListeners(titleEditListener: TextResultListener, desEditListener: TextInputListener) {
        this.titleEditListener = titleEditListener
        this.desEditListener = desEditListener
    }

    /**
     * ImageDownloadTask reads this to decide whether to send its analytics event.
     */
    fun isPreview(): Boolean {
        return previewMode
    }

    fun setNoteInfo(
        groupId: String?,
        noteId: Int,
        noteTitle: String?,
        goodsId: Int,
        goodsName: String?
    ) {
        this.groupId = groupId
        this.noteTitle = noteTitle
        this.noteId = noteId
        this.goodsId = goodsId
        this.goodsName = goodsName
    }


    fun setExpiredCallback(expiredCallback: ExpiredCallback) {
        this.expiredCallback = expiredCallback
    }

    /**
     * Called on the UI thread when an image, video or audio download fails, but the video and
     * audio paths call it only while the network is reported available.
     */
    fun bindDownLoadStatusListener(downLoadStatusListener: DownloadStatusListener) {
        this.downLoadStatusListener = downLoadStatusListener
    }

    /**
     * Maps the item's viewType number to a holder constant. Values 1 to 5 and 7 map to the
     * constant with the same value, and any other number, such as 6 or 0, falls to
     * TITLE_VIEW2_TYPE. The !! requires data to be non-null, and getItemCount reports 0 rows when
     * data is null.
     */
    override fun getItemViewType(position: Int): Int {
        return when (data!![position].viewType) {
            1 -> TITLE_VIEW_TYPE
            2 -> INPUT_VIEW_TYPE
            3 -> CONTENT_TITLE_VIEW_TYPE
            4 -> CONTENT_VIEW_TYPE
            5 -> TITLE_VIEW_HOLDER_TYPE
            7 -> SUPPLEMENT_VIEW_TYPE
            else -> TITLE_VIEW2_TYPE
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val viewHolder: RecyclerView.ViewHolder
        when (viewType) {
            INPUT_VIEW_TYPE -> {
                viewHolder = InputViewHolder(
                    parent.inflater.inflate(
                        R.layout.item_input_sender, parent, false
                    )
                )
            }

            TITLE_VIEW_TYPE -> {
                viewHolder = TitleViewHolder(
                    parent.inflater.inflate(
                        R.layout.item_note_title_sender, parent, false
                    )
                )
            }

            CONTENT_VIEW_TYPE -> {
                viewHolder = ContentViewHolder(
                    parent.inflater.inflate(
                        R.layout.item_message_sender, parent, false
                    )
                )
            }

            CONTENT_TITLE_VIEW_TYPE -> {
                viewHolder = ContentTitleViewHolder(
                    parent.inflater.inflate(
                        R.layout.item_content_title_note, parent, false
                    )
                )
            }

            TITLE_VIEW_HOLDER_TYPE -> {
                viewHolder = TitleHolder(
                    parent.inflater.inflate(
                        R.layout.item_note_title_view, parent, false
                    )
                )
            }

            TITLE_VIEW2_TYPE -> {
                viewHolder = NoteDetailtTitleViewHolder(
                    parent.inflater.inflate(
                        R.layout.item_note_detail_title_view, parent, false
                    )
                )
            }

            SUPPLEMENT_VIEW_TYPE -> {
                viewHolder = SupplementViewHolder(
                    parent.inflater.inflate(
                        R.layout.item_note_detail_supplement, parent, false
                    )
                )
            }

            else -> {
                // Not reached through getItemViewType, which returns only the seven constants that
                // have their own branches above.
                viewHolder = SupplementViewHolder(
                    parent.inflater.inflate(
                        R.layout.item_content_title_note, parent, false
                    )
                )
            }
        }
        return viewHolder
    }


    /**
     * Dispatches on getItemViewType again, so each cast below matches the holder that
     * onCreateViewHolder created for the same type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            INPUT_VIEW_TYPE -> {
                (holder as InputViewHolder).titleView.setText(data!![position].title ?: "")
                // The stored description becomes the hint rather than the text, and the focus
                // listener in InputViewHolder clears it until the next bind sets it again.
                holder.contentEdit.setHint(data!![position].desText ?: "")
            }

            TITLE_VIEW_TYPE -> {
                (holder as TitleViewHolder).titleView.setText(data!![position].title ?: "")
                // Because TitleViewHolder attached TitleTextWatcher in its init, this setText
                // fires afterTextChanged, so binding itself reports the stored description to
                // desEditListener.
                holder.desEditText.setText(data!![position].desText ?: "")
            }

            CONTENT_VIEW_TYPE -> {
                val msgBeans = data!![position].MsgBody
                val msgBean = holder as ContentViewHolder
                // Both branches set a colour, so a recycled holder never keeps the background from
                // its earlier mode.
                if (previewMode) {
                    holder.rootLayout.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.grey_150060
                        )
                    )
                } else {
                    holder.rootLayout.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                }
                // The avatar and name arrive asynchronously. A recycled holder ignores a reply
                // meant for an earlier row.
                loadSenderInfo(data!![position].From_Account, msgBean)
                // MsgTime is in seconds, and multiplying by 1000 gives the milliseconds Date
                // expects, for example 86400 becomes 86400000 ms, one day after the epoch.
                val timeStr = DateUtils.formatDateWithPattern(Date(data!![position].MsgTime * 1000), "yyyy-MM-dd")
                holder.timeView.setText(timeStr)
                // Only the background, sender and time are reset above, and the content layout is
                // rebuilt inside bindMsgBodies.
                bindMsgBodies(msgBeans, msgBean)
            }

            CONTENT_TITLE_VIEW_TYPE -> {
                (holder as ContentTitleViewHolder).titleView.setText(data!![position].title ?: "")
            }

            TITLE_VIEW_HOLDER_TYPE -> {
                val declares = data!![position].declares
                val msgBean = holder as TitleHolder
                // 使用 SpannableStringBuilder 来处理不同颜色的文本
                val spannableStringBuilder = SpannableStringBuilder()
                if (ValidationUtils.isCollectionNotEmpty(declares)) {
                    for (declare in declares!!) {
                        spannableStringBuilder.append(declare.content ?: "")

                        // The span starts where this declare's text was just appended. For
                        // example, "ab" followed by "ab" colors index 0-2, then 2-4.
                        val startIndex = spannableStringBuilder.length - (declare.content ?: "").length
                        // A missing colour falls back to black, and Color.parseColor throws on a
                        // string it cannot parse, which ends this bind.
                        val defaultColor = declare.color ?: "#000000"
                        spannableStringBuilder.setSpan(
                            ForegroundColorSpan(Color.parseColor(defaultColor)),
                            startIndex,
                            startIndex + (declare.content ?: "").length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    msgBean.titleView.setText(spannableStringBuilder)
                }
            }

            TITLE_VIEW2_TYPE -> {
                (holder as NoteDetailtTitleViewHolder).titleView.setText(data!![position].title ?: "")
            }

            SUPPLEMENT_VIEW_TYPE -> {
                (holder as SupplementViewHolder).titleView.setText(data!![position].title ?: "")
            }

            else -> {}
        }
    }

    /**
     * Tags the row's view with the sender id before the request so that the callback can compare
     * it. A null sender still overwrites the old tag, so a late reply for the previous sender
     * fails the check and is ignored.
     */
    private fun loadSenderInfo(senderUserId: String?, holder: ContentViewHolder) {
        holder.itemView.tag = senderUserId
        if (senderUserId == null) return
        val userIdList: MutableList<String?> = ArrayList<String?>()
        userIdList.add(senderUserId)
        V2TIMManager.getInstance()
            .getUsersInfo(userIdList, object : V2TIMValueCallback<List<V2TIMUserFullInfo>> {
                override fun onSuccess(infoResult: List<V2TIMUserFullInfo>?) {
                    // Only the first entry is read, matching the single id that was requested.
                    if (infoResult != null && holder.itemView.tag == senderUserId) {
                        val userInfo = infoResult[0]
                        val faceUrl = userInfo.faceUrl
                        val nickName = userInfo.nickName
                        ImageLoader.loadImage(
                            context, faceUrl.orEmpty(), 0, holder.avatar
                        )
                        holder.nameView.setText(nickName.orEmpty())
                    }
                }

                // On error the avatar and name keep whatever the holder last showed.
                override fun onError(code: Int, desc: String?) {
                }
            })
    }

    internal inner class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById<TextView>(R.id.tv_title)
        val desEditText: EditText = view.findViewById<EditText>(R.id.des_edit)

        init {
            // Each holder gets its own watcher, created once per holder rather than on each bind.
            this.desEditText.addTextChangedListener(TitleTextWatcher(this@NoteCreatAdapter))
        }
    }

    internal inner class InputViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById<TextView>(R.id.tv_title)
        val contentEdit: EditText = view.findViewById<EditText>(R.id.content_edit)

        init {
            this.contentEdit.addTextChangedListener(InputTextWatcher(this@NoteCreatAdapter))
            // Clears the hint the first time the field gains focus, and the next bind sets it
            // again.
            contentEdit.onFocusChangeListener = View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
                if (hasFocus) contentEdit.hint = ""
            }
            // While canScroll is true, asks the parent to stop intercepting touches so that a drag
            // scrolls the field instead of the list, and releases this on ACTION_UP. Returning
            // false lets the EditText handle the event as usual.
            contentEdit.setOnTouchListener { v: View, event: MotionEvent ->
                if (canScroll()) {
                    v.parent.requestDisallowInterceptTouchEvent(true)
                    if (event.action == MotionEvent.ACTION_UP) v.parent.requestDisallowInterceptTouchEvent(
                        false
                    )
                }
                false
            }
        }

        fun canScroll(): Boolean {
            val scrollY = contentEdit.scrollY
            // The range is the laid-out text height minus the visible text area. For example, text
            // 600 px tall in a 200 px field with 20 px padding at top and bottom gives 600 - 160 =
            // 440.
            val scrollRange = contentEdit.layout.height - (contentEdit.height - contentEdit.compoundPaddingTop - contentEdit.compoundPaddingBottom)
            if (scrollRange == 0) return false

            // Text shorter than the field gives a negative range such as -100, and scrollY 0 then
            // returns false, so the list keeps the touch.
            return scrollY > 0 || scrollY < scrollRange - 1
        }
    }

    private fun onMaterialClick(
        context: Context,
        data: DataBean?
    ) {
        // ClickUtil drops rapid repeat taps before any navigation happens.
        if (ClickUtil.isFastClick()) {
            return
        }
        UnifyJumpHandler.INS.jump(context, data?.route, false)
    }

    private fun bindMaterialItem(
        img: RoundRectImageView,
        videoInd: ImageView,
        imgLayout: RelativeLayout,
        context: Context,
        data: DataBean?,
    ) {
        // A missing icon passes an empty URL, with material_default_logo as the fallback resource.
        val iconUrl = data?.icon ?: ""
        ImageLoader.loadImage(
            context,
            iconUrl, R.drawable.material_default_logo, img
        )
        // Type 0 hides the video indicator. For other types and for null data, only the image is
        // made visible, and the indicator keeps its state from the inflated layout.
        if (data != null && data.type == 0) {
            videoInd.visibility = View.GONE
        } else {
            img.visibility = View.VISIBLE
        }
        // The tap goes through onMaterialClick, so the fast-click guard applies.
        imgLayout.setOnClickListener { v: View? ->
            onMaterialClick(
                context,
                data
            )
        }
    }


    /**
     * No fast-click guard applies here, unlike onMaterialClick.
     */
    private fun onClassOpenClick(customContent: DataBean) {
        UnifyJumpHandler.INS.jump(context, customContent.route, false)
    }


    /**
     * 添加自定义消息
     */
    private fun addCustomContent(contentLayout: LinearLayout, customContent: ContentBean?) {
        // userAction selects the card: 100 for a video, 102 for a route share, 127 for a material
        // and 122 for a class opening, while other values and a null bean add nothing. Each branch
        // also checks content.type, and its view is inflated with the application context and no
        // parent, so the root layout_ attributes of that XML are not applied.
        when (customContent?.userAction ?: 0) {
            100 -> {
                // 自定义视频消息
                val customContent = customContent?.content
                // Missing type and kind become empty strings, while info stays nullable and is
                // tested separately.
                val type = customContent?.type ?: ""
                val kind = customContent?.kind ?: ""
                val videoExist = ValidationUtils.isStringNotEmpty(kind)
                val info = customContent?.info
                // A Video is built from the packet so that a tap can open it by its server id.
                if ("custom_video_message" == type) {
                    val customVideoMessageData = customContent?.data
                    // 解析自定义数据包
                    val slide = Video()
                    // The second setLogoUrl below overwrites video_logo with logo_url, so logo_url
                    // wins when it is not empty.
                    slide.idInServer = customVideoMessageData?.video_id ?: 0
                    val racePath = customVideoMessageData?.video_logo ?: ""
                    slide.setLogoUrl(racePath)
                    val name = customVideoMessageData?.video_name ?: ""
                    slide.name = name
                    val video = customVideoMessageData?.video_race ?: ""
                    slide.race = video
                    val url = customVideoMessageData?.logo_url ?: ""
                    if (url.isNotEmpty()) slide.setLogoUrl(url)
                    val custVideoView = LayoutInflater.from(MyApplication.getAppContext())
                        .inflate(R.layout.item_sender_custom_message_video, null)
                    val logoImg = custVideoView.findViewById<ImageView>(R.id.video_logo)
                    val nameView = custVideoView.findViewById<TextView>(R.id.name_view)

                    // With info present the name is limited to one line, and without info it may
                    // wrap to three lines.
                    if (ValidationUtils.isStringNotEmpty(info)) {
                        nameView.setSingleLine(true)
                    } else {
                        nameView.setSingleLine(false)
                        nameView.setMaxLines(3)
                    }
                    val infoView = custVideoView.findViewById<TextView>(R.id.info)
                    // Uses logoUrl when it is not empty, otherwise logoPath.
                    val logoUrl = if (ValidationUtils.isStringNotEmpty(slide.logoUrl)) {
                        slide.logoUrl
                    } else {
                        slide.logoPath
                    }
                    ImageLoader.loadImage(context, logoUrl, 0, logoImg)
                    nameView.setText(slide.getName())
                    if (info != null) {
                        infoView.text = info
                    }
                    // Widens the bubble to 70% of the screen width, for example 756 px on a 1080
                    // px screen. This changes the holder's shared layout params, which the text
                    // step in bindMsgBodies resets to WRAP_CONTENT only when it shows text.
                    contentLayout.layoutParams.width = (MyApplication.getScreenRect().width() * 0.7).toInt()
                    contentLayout.addView(custVideoView)
                    // Set on the whole bubble, so it replaces any listener left on this recycled
                    // layout.
                    contentLayout.setOnClickListener {
                        onVideoMessageClick(
                            slide
                        )
                    }
                }
            }

            102 -> {
                val customContent = customContent?.content
                val type = customContent?.type ?: ""
                val kind = customContent?.kind ?: ""
                var subMessage =
                    (kind.startsWith("[")) && (kind.endsWith("]"))
                val info = customContent?.info
                if ("route" == type) {
                    val routeBean = customContent?.data
                    // A route packet without data adds nothing, which leaves the layout empty
                    // after the removeAllViews in bindMsgBodies.
                    if (routeBean != null) {
                        // 解析自定义数据包
                        val shareMessage = ShareMessage()
                        var url =
                            routeBean.logo_url ?: ""
                        shareMessage.logoUrl = url
                        val desc =
                            routeBean.desc ?: ""
                        shareMessage.msgDesc = desc
                        shareMessage.route = routeBean.route
                        val custVideoView = LayoutInflater.from(MyApplication.getAppContext())
                            .inflate(R.layout.item_sender_custom_message_share2, null)
                        val logoImg = custVideoView.findViewById<ImageView>(
                            R.id.logo_img
                        )
                        val nameView = custVideoView.findViewById<TextView>(
                            R.id.tip_txt
                        )
                        val tipLayout =
                            custVideoView.findViewById<LinearLayout>(R.id.tip_layout)
                        // The tip row is shown only for non-empty info, and otherwise it is hidden
                        // entirely.
                        if (ValidationUtils.isStringNotEmpty(info)) {
                            tipLayout.visibility = View.VISIBLE
                            nameView.setText("" + info)
                        } else {
                            tipLayout.visibility = View.GONE
                        }
                        val infoView = custVideoView.findViewById<TextView>(R.id.desc_txt)
                        infoView.setText("" + shareMessage.msgDesc)
                        // With no URL the logo view is hidden rather than showing a placeholder.
                        if (ValidationUtils.isStringNotEmpty(shareMessage.logoUrl)) {
                            logoImg.visibility = View.VISIBLE
                            ImageLoader.loadImageWithCrossFade(
                                context,
                                shareMessage.logoUrl,
                                R.drawable.progress_big,
                                logoImg
                            )
                        } else {
                            logoImg.visibility = View.GONE
                        }
                        // Uses the same 70% width as the video card, for example 756 px on a 1080
                        // px screen.
                        contentLayout.layoutParams.width = (MyApplication.getScreenRect().width() * 0.7).toInt()
                        contentLayout.addView(custVideoView)
                        // onShareMessageClick follows the route only when it is non-null, so a
                        // share without a route ignores taps.
                        contentLayout.setOnClickListener {
                            onShareMessageClick(
                                shareMessage
                            )
                        }
                    }
                }
            }

            127 -> {
                var view: View? = null
                val customContent = customContent?.content
                val type = customContent?.type ?: ""
                val kind = customContent?.kind ?: ""
                var materialExist = ValidationUtils.isStringNotEmpty(kind)
                if ("material_published" == type) {
                    val materialData = customContent?.data
                    if (materialData != null) {
                        // Orientation 1 uses the square card layout, and any other value uses the
                        // vertical layout with its own view ids.
                        if (materialData.orientation == 1) {
                            view = LayoutInflater.from(MyApplication.getAppContext())
                                .inflate(R.layout.item_sender_card_square, null)
                            val img = view.findViewById<RoundRectImageView>(R.id.iv_bc)
                            val imgLayout = view.findViewById<RelativeLayout>(R.id.cl_material)
                            val videoInd = view.findViewById<ImageView>(R.id.video_ind)
                            bindMaterialItem(
                                img,
                                videoInd,
                                imgLayout,
                                context,
                                materialData
                            )
                        } else {
                            view = LayoutInflater.from(MyApplication.getAppContext())
                                .inflate(R.layout.item_sender_card_vertical, null)
                            val img = view.findViewById<RoundRectImageView>(
                                R.id.iv_bc_vertical
                            )
                            val imgLayout = view.findViewById<RelativeLayout>(
                                R.id.cl_material_vertical
                            )
                            val videoInd =
                                view.findViewById<ImageView>(R.id.video_ind_vertical)
                            bindMaterialItem(
                                img,
                                videoInd,
                                imgLayout,
                                context,
                                materialData
                            )
                        }
                        // This branch sets no 70% width and no click listener on the whole bubble,
                        // and taps are handled by the card's image layout through
                        // bindMaterialItem.
                        contentLayout.addView(view)
                    }
                }
            }

            122 -> {
                val customContent = customContent?.content
                val type = customContent?.type ?: ""
                val kind = customContent?.kind ?: ""
                val classExist = ValidationUtils.isStringNotEmpty(kind)
                if ("class_open" == type) {
                    val data = customContent?.data
                    if (data != null) {
                        val custVideoView =
                            LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.item_class_open, null)
                        val titleView =
                            custVideoView.findViewById<TextView>(R.id.title_txt)
                        val logoImg =
                            custVideoView.findViewById<ImageView>(R.id.cover_img)
                        val desView = custVideoView.findViewById<TextView>(
                            R.id.des_txt
                        )
                        val imgLayout =
                            custVideoView.findViewById<RelativeLayout>(
                                R.id.img_layout
                            )
                        val costTxt =
                            custVideoView.findViewById<TextView>(R.id.cost_txt)

                        // Each field is set only when present, so a missing one keeps the text
                        // from the freshly inflated layout.
                        if ((data.title != null)) {
                            titleView.text = data.title
                        }
                        if ((data.icon_url != null)) {
                            ImageLoader.loadImage(context, data.icon_url, 0, logoImg)
                        }
                        if ((data.content != null)) {
                            desView.text = data.content
                        }
                        if ((data.bottom_text != null)) {
                            costTxt.text = data.bottom_text
                        }
                        contentLayout.layoutParams.width = (MyApplication.getScreenRect().width() * 0.7).toInt()
                        contentLayout.addView(custVideoView)
                        // Only the image area reacts to taps, and it jumps to the route carried in
                        // the packet.
                        imgLayout.setOnClickListener { v: View? ->
                            onClassOpenClick(
                                data
                            )
                        }
                    }
                }
            }
        }
    }


    private fun onShareMessageClick(shareMessage: ShareMessage) {
        // 跳转
        if (shareMessage.route != null) {
            UnifyJumpHandler.INS.jump(context, shareMessage.route, false)
        }
    }

    /**
     * Holds a share card's logo, description and route map, and the route is passed unchanged to
     * UnifyJumpHandler.
     */
    data class ShareMessage(
        var logoUrl: String? = null,
        var msgDesc: String? = null,
        var route: Map<*, *>? = null,
    )

    /**
     * Only the server id is used, together with chat_detail as the place name.
     */
    private fun onVideoMessageClick(slide: Slide) {
        val helper = ShareHelper(context)
        helper.jumpToVideo(slide.getIdInServer(), ColorvPlace.chat_detail.name)
    }

    /**
     * 内容区域
     */
    internal class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: CircleImageView = view.findViewById<CircleImageView>(R.id.avatar)
        val nameView: TextView = view.findViewById<TextView>(R.id.tv_name)
        val timeView: TextView = view.findViewById<TextView>(R.id.time_view)
        val contentLayout: LinearLayout = view.findViewById<LinearLayout>(R.id.content_layout)
        /**
         * Takes the grey or white background that onBindViewHolder chooses from previewMode.
         */
        val rootLayout: ConstraintLayout = view.findViewById<ConstraintLayout>(R.id.layout_sender)
    }

    /**
     * Walks the bodies in order. Text and emoji bodies add to one span builder, while image,
     * video, audio and custom bodies each clear the content layout and insert their own views.
     * After every body that has text so far, the layout is cleared again and replaced by a single
     * TextView holding all of it, so any text in the list replaces media shown before or after it.
     * An unknown MsgType returns at once, skipping later bodies and the text step.
     */
    private fun bindMsgBodies(msgBodies: List<MsgBody?>, holder: ContentViewHolder) {
        var contentText: SpannableStringBuilder = SpannableStringBuilder()
        for (msgBody in msgBodies) {
            when (msgBody?.MsgType) {
                "TIMTextElem" -> {
                    // 设置文本消息
                    val text = msgBody?.MsgContent?.Text ?: ""
                    // 将文本添加到 SpannableStringBuilder 中
                    contentText.append(text)
                }

                "TIMImageElem" -> {
                    // 设置图片消息
                    val msgVideoElement = msgBody?.MsgContent
                    // Each image body replaces the layout's content and drops its background, and
                    // only entries with Type 1 in ImageInfoArray get a view.
                    if (msgVideoElement != null) {
                        holder.contentLayout.removeAllViews()
                        holder.contentLayout.background = null
                        val imgList = msgVideoElement!!.ImageInfoArray
                        for (imageBean in imgList!!) {
                            if (imageBean != null && imageBean.Type == 1) {
                                val view = LayoutInflater.from(MyApplication.getAppContext()).inflate(
                                    R.layout.item_msg_photo,
                                    holder.contentLayout, false
                                )
                                val responseImg: RoundRectImageView =
                                    view.findViewById<RoundRectImageView>(R.id.logo_img)
                                ImageLoader.loadImageWithPlaceholder(
                                    context,
                                    imageBean.URL,
                                    R.drawable.progress_big,
                                    R.drawable.default_photo,
                                    responseImg
                                )
                                // The listener set next belongs to the whole layout and is
                                // replaced for each image, so a tap opens the last Type 1 entry.
                                holder.contentLayout.addView(view)
                                // 添加点击事件
                                holder.contentLayout.setOnClickListener { v: View? ->
                                    onImageClick(
                                        imageBean
                                    )
                                }
                            }
                        }
                    }
                }

                "TIMVideoElem" -> {
                    // 设置视频消息
                    val msgVideoElement = msgBody?.MsgContent
                    // Each video body replaces the layout's content and drops its background, so
                    // the card shows without the bubble shape.
                    if (msgVideoElement != null) {
                        holder.contentLayout.removeAllViews()
                        holder.contentLayout.background = null
                        val videoView = LayoutInflater.from(MyApplication.getAppContext())
                            .inflate(R.layout.item_msg_video, null)
                        val cardView = videoView.findViewById<RatioCardView>(R.id.card_view)
                        val params = cardView.getLayoutParams()
                        // The card is half the screen width at 16:9, for example 540 x 303 px on a
                        // 1080 px wide screen, where 540 * 9 / 16 = 303.75 is truncated.
                        params.width = MyApplication.getScreenRect().width() / 2
                        params.height = (params.width * 9.0 / 16.0).toInt()
                        cardView.setLayoutParams(params)
                        val thumnImg = videoView.findViewById<ImageView>(R.id.thumn_img)
                        val videoInd = videoView.findViewById<ImageView>(R.id.video_ind)
                        val shadeImg = videoView.findViewById<ImageView>(R.id.shade_img)
                        // The click listener captures these views so the download can show a
                        // percentage and a spinning shade, then restore the play indicator.
                        val percentTxt = videoView.findViewById<TextView>(R.id.image_percentage)
                        ImageLoader.loadImageWithPlaceholder(
                            this.context,
                            msgVideoElement!!.ThumbUrl,
                            R.drawable.video_default,
                            R.drawable.video_default,
                            thumnImg
                        )
                        holder.contentLayout.addView(videoView)
                        //添加点击事件
                        holder.contentLayout.setOnClickListener { v: View? ->
                            onVideoElemClick(
                                msgBody!!,
                                percentTxt,
                                shadeImg,
                                videoInd
                            )
                        }
                    }
                }

                "TIMSoundElem" -> {
                    // 设置语音消息
                    val msgVideoElement = msgBody?.MsgContent
                    // Builds the voice bubble in code, with a frame-animated play icon that has a
                    // 10 px right margin, followed by the duration in seconds as text.
                    if (msgVideoElement != null) {
                        holder.contentLayout.removeAllViews()
                        val url = msgVideoElement!!.Url
                        val contentLayout = LinearLayout(MyApplication.getAppContext())
                        contentLayout.orientation = LinearLayout.HORIZONTAL
                        contentLayout.gravity = Gravity.CENTER
                        // 添加ImageView
                        val imageView = ImageView(MyApplication.getAppContext())
                        imageView.setBackgroundResource(R.drawable.play_animation)
                        // The play_animation background is cast to AnimationDrawable, and
                        // onAudioClick starts and stops this same instance.
                        val frameAnimation = imageView.background as AnimationDrawable
                        val layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        layoutParams.setMargins(0, 0, 10, 0)
                        imageView.layoutParams = layoutParams
                        contentLayout.addView(imageView)
                        // 添加TextView
                        val textView = TextView(this.context)
                        textView.text = msgVideoElement!!.Second.toString()
                        contentLayout.addView(textView)
                        holder.contentLayout.addView(contentLayout)
                        // 添加点击监听事件
                        holder.contentLayout.setOnClickListener { v: View? ->
                            onAudioClick(
                                msgBody!!,
                                frameAnimation
                            )
                        }
                    }
                }

                "TIMCustomElem" -> {
                    // 设置自定义消息
                    val msgVideoElement = msgBody?.MsgContent
                    if (msgVideoElement != null) {
                        holder.contentLayout.removeAllViews()
                        // Custom bodies get the sender bubble background before addCustomContent
                        // inflates the card into the layout.
                        val customContent = msgVideoElement!!.Data
                        holder.contentLayout.background = context.getResources()
                            .getDrawable(R.drawable.shape_sender_bg, null)
                        addCustomContent(holder.contentLayout, customContent)
                    }
                }

                "TIMFaceElem" -> {
                    // 设置表情消息
                    val index = contentText.length
                    // The emoji's index number is appended as placeholder text, and an image span
                    // covers exactly those characters. For example, index 12 at text length 5
                    // appends "12" and spans 5 to 7. A missing Index falls back to 0.
                    val allExpressions = EmojiUtils.INS.getEmojis(MyApplication.getAppContext())
                    //得到对应的表情图片
                    val bitmap = BitmapFactory.decodeResource(
                        MyApplication.getAppContext().resources, allExpressions[msgBody?.MsgContent?.Index ?: 0]
                    )
                    //矩阵对象
                    val matrix = Matrix()
                    // Copies with an identity matrix, so the bitmap keeps its decoded size.
                    val newBitmap =
                        Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                    //要替换的ImageSpan对象
                    val imageSpan =
                        ImageSpanDrawable(MyApplication.getAppContext(), newBitmap, DynamicDrawableSpan.ALIGN_BASELINE)
                    contentText.append((msgBody?.MsgContent?.Index ?: 0).toString())
                    contentText.setSpan(
                        imageSpan,
                        index,
                        index + (msgBody?.MsgContent?.Index ?: 0).toString().length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }

                else -> return
            }

            // Text bubbles wrap their content, which undoes a 70% width a custom card may have
            // left on this layout. The TextView is capped at 60% of the screen, for example 648 px
            // on a 1080 px screen.
            if (contentText.isNotEmpty()) {
                val params: ViewGroup.LayoutParams = holder.contentLayout.layoutParams
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                holder.contentLayout.setLayoutParams(params)
                val textLayout = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                val contentView = TextView(this.context)
                contentView.maxWidth = (MyApplication.getScreenRect().width() * 0.6).toInt()
                // Adds no extra pixels and multiplies the line height by 1.2.
                contentView.setLineSpacing(1.0f, 1.2f)
                contentView.layoutParams = textLayout
                // 设置文本内容
                contentView.text = contentText
                contentView.setTextColor(ContextCompat.getColor(this.context, R.color.grey_202020))
                holder.contentLayout.removeAllViews()
                holder.contentLayout.background = context.getResources()
                    .getDrawable(R.drawable.shape_sender_bg, null)
                // Removes any media click handler left on the layout, so taps on a text bubble do
                // nothing.
                holder.contentLayout.setOnClickListener(null)
                // 添加视图到容器中
                holder.contentLayout.addView(contentView)
            }

        }
    }

    /**
     * When the file named by VideoUUID is not cached, downloads it from VideoUrl on the shared
     * executor while showing a percentage and a spinning shade, then restores the play indicator
     * on the UI thread. The player is not opened after downloading, and opening is left to a later
     * tap. When the file is cached, opens IMVideoDetailActivity with the cached path and thumbnail
     * size. Both paths send an analytics event outside preview mode.
     */
    private fun onVideoElemClick(
        msgBody: MsgBody,
        percentTxt: TextView,
        shadeImg: ImageView,
        videoInd: ImageView,
    ) {
        // VideoUUID doubles as the cache file name, and a null value checks the empty name.
        val videoFileName = msgBody.MsgContent!!.VideoUUID ?: ""
        if (!FileUtil.isCacheFileExist(videoFileName)) {
            // 文件不存在，则下载视频并显示进度
            if (msgBody.MsgContent!!.VideoUrl == null) {
                return
            }
            // Starts at 0%, and DownloadProgressCallback then updates this label from the download
            // thread through the UI handler.
            percentTxt.text = "0%"
            percentTxt.visibility = View.VISIBLE
            shadeImg.visibility = View.VISIBLE
            videoInd.visibility = View.GONE
            val rotateAnimation: Animation = AnimationUtils.loadAnimation(
                context, R.anim.rotate_animation
            )
            shadeImg.startAnimation(rotateAnimation)
            // The download runs on a shared executor.
            val executor: Executor = ThreadUtils.getExecutor()
            executor.execute(Runnable {
                // Computed on the worker thread, and the cached branch later hands the same path
                // to the player activity.
                val filePath: String = FileUtil.getCacheFilePath(videoFileName)
                // Blocks this worker until the download ends and yields a Boolean that the posted
                // Runnable reads.
                val isSuccess = MaterialDownloadHelper.downloadFile(
                    filePath, msgBody.MsgContent!!.VideoUrl,
                    DownloadProgressCallback(percentTxt)
                )
                // 下载完成后更新UI

                MyApplication.getUiHandler().post(Runnable {
                    // 处理下载结果，例如显示播放按钮

                    if (isSuccess) {
                        // 下载成功
                        shadeImg?.visibility = View.GONE
                        //清除动画对象
                        shadeImg?.clearAnimation()
                        videoInd?.visibility = View.VISIBLE
                        percentTxt?.visibility = View.GONE
                    } else {
                        // 下载失败
                        shadeImg?.visibility = View.GONE
                        //清除动画对象
                        shadeImg?.clearAnimation()
                        videoInd?.visibility = View.VISIBLE
                        percentTxt?.visibility = View.GONE
                        // The failure listener fires only while the network is reported available,
                        // so offline failures only restore the views and send the event.
                        if (NetworkUtil.isNetworkAvailable()) {
                            downLoadStatusListener?.onDownloadFailed()
                        }
                    }
                    // The event reports 可用 or 不可用 depending on the download result.
                    if (!previewMode) {
                        val params: MutableMap<String?, String?> =
                            HashMap<String?, String?>()
                        params["group_id"] = groupId ?: ""
                        params["course_note_id"] = noteId.toString()
                        params["course_note_title"] = noteTitle ?: ""
                        params["goods_id"] = goodsId.toString()
                        params["goods_name"] = goodsName ?: ""
                        params["message_type"] = "视频"
                        if (isSuccess) {
                            params["resoure_status"] = "可用"
                        } else {
                            params["resoure_status"] = "不可用"
                        }
                        params["resoure_url"] =
                            msgBody.MsgContent!!.VideoUrl ?: ""
                        StatUtil.onEvent(
                            66003004,
                            params as Map<String, String>?
                        )
                    }
                })
            })
        } else {
            // 跳转到视频播放页面
            val videoIntent =
                Intent(context, IMVideoDetailActivity::class.java)
            // The extras carry the cached file path, the remote URL, VideoUUID twice as image_path
            // and video_uuid, and the thumbnail width and height as Longs.
            videoIntent.putExtra(
                "video_path",
                FileUtil.getCacheFilePath(videoFileName)
            )
            videoIntent.putExtra(
                "video_download_path",
                msgBody.MsgContent!!.VideoUrl ?: ""
            )
            videoIntent.putExtra(
                "image_path",
                msgBody.MsgContent!!.VideoUUID
            )
            videoIntent.putExtra(
                "video_with",
                msgBody.MsgContent!!.ThumbWidth.toLong()
            )
            videoIntent.putExtra(
                "video_height",
                msgBody.MsgContent!!.ThumbHeight.toLong()
            )
            videoIntent.putExtra(
                "video_uuid",
                msgBody.MsgContent!!.VideoUUID ?: ""
            )
            context.startActivity(videoIntent)
            if (previewMode) return
            // 上报埋点

            val params: MutableMap<String?, String?> = HashMap<String?, String?>()
            params["group_id"] = groupId ?: ""
            params["course_note_id"] = noteId.toString()
            params["course_note_title"] = noteTitle ?: ""
            params["goods_id"] = goodsId.toString()
            params["goods_name"] = goodsName ?: ""
            params["message_type"] = "视频"
            // A cached file always counts as available. As on the download path, no event is
            // sent in preview mode.
            params["resoure_status"] = "可用"
            params["resoure_url"] = msgBody.MsgContent!!.VideoUrl ?: ""
            StatUtil.onEvent(
                66003004,
                params as Map<String, String>?
            )
        }
    }

    /**
     * Fast repeated taps are dropped. Otherwise ImageDownloadTask fetches the full image on the
     * shared executor and opens the preview.
     */
    private fun onImageClick(messageBean: ImageBean) {
        if (ClickUtil.isFastClick()) {
            return
        }
        val imageTask =
            ImageDownloadTask(this, messageBean)
        imageTask.executeOnExecutor(ThreadUtils.getExecutor())
    }

    /**
     * Plays a voice message from the cache, first downloading it on the shared executor when it is
     * missing. Playback starts the bubble's frame animation, and the player's stop listener stops
     * it and rewinds to frame 0. An empty Url returns before anything else. The try only covers
     * code on the calling thread, so anything thrown inside the Runnables on the worker or UI
     * thread is not caught here.
     */
    private fun onAudioClick(msgBody: MsgBody, frameAnimation: AnimationDrawable) {
        try {
            // UUID names the cache file, and a missing one becomes an empty name.
            val filePath = msgBody.MsgContent!!.UUID ?: ""
            if (ValidationUtils.isStringEmpty(msgBody.MsgContent!!.Url)) {
                return
            }
            // Both branches play from the same cache path built from UUID, and only the download
            // branch waits for the worker first.
            if (!FileUtil.isCacheFileExist(filePath)) {
                // 文件不存在，则下载声音文件
                val executor: Executor = ThreadUtils.getExecutor()
                executor.execute(Runnable {
                    val fileName: String = FileUtil.getCacheFilePath(filePath)
                    val isSuccess =
                        MaterialDownloadHelper.downloadFile(
                            fileName, msgBody.MsgContent!!.Url, null
                        )
                    // 下载完成后更新UI
                    MyApplication.getUiHandler().post(Runnable {
                        // 处理下载结果，例如显示播放按钮
                        if (isSuccess) {
                            // 下载成功，则开始播放声音
                            val audioFileName = msgBody.MsgContent!!.UUID
                            val audioFilePath = FileUtil.getCacheFilePath(audioFileName ?: "")
                            val audioFile = File(audioFilePath)
                            val inputStream = FileInputStream(audioFile)
                            MediaPlayerUtil.getInstance().play(inputStream)
                            // 开启声音动画
                            frameAnimation.start()
                            // 添加监听事件，当声音结束时，停止动画
                            MediaPlayerUtil.getInstance().setStopListener {
                                stopFrameAnimation(frameAnimation)
                            }
                            if (!previewMode) {
                                val params: MutableMap<String?, String?> =
                                    HashMap<String?, String?>()
                                params["group_id"] = groupId ?: ""
                                params["course_note_id"] = noteId.toString()
                                params["course_note_title"] = noteTitle ?: ""
                                params["goods_id"] = goodsId.toString()
                                params["goods_name"] = goodsName ?: ""
                                params["message_type"] = "音频"
                                params["resoure_status"] = "可用"
                                params["resoure_url"] =
                                    msgBody.MsgContent!!.Url ?: ""
                                StatUtil.onEvent(
                                    66003004,
                                    params as Map<String, String>?
                                )
                            }
                        } else {
                            // Failure is reported to the listener and to analytics only while the
                            // network is available, and offline failures produce neither.
                            if (NetworkUtil.isNetworkAvailable()) {
                                downLoadStatusListener?.onDownloadFailed()
                                if (!previewMode) {
                                    val params: MutableMap<String?, String?> =
                                        HashMap<String?, String?>()
                                    params["group_id"] = groupId ?: ""
                                    params["course_note_id"] = noteId.toString()
                                    params["course_note_title"] = noteTitle ?: ""
                                    params["goods_id"] = goodsId.toString()
                                    params["goods_name"] = goodsName ?: ""
                                    params["message_type"] = "音频"
                                    params["resoure_status"] = "不可用"
                                    params["resoure_url"] = msgBody.MsgContent!!.Url ?: ""
                                    StatUtil.onEvent(
                                        66003004,
                                        params as Map<String, String>?
                                    )
                                }
                            }
                        }
                    })
                })
            } else {
                // 文件已存在，则直接播放声音
                val audioFileName = msgBody.MsgContent!!.UUID
                val audioFilePath = FileUtil.getCacheFilePath(audioFileName ?: "")
                val audioFile = File(audioFilePath)
                val inputStream = FileInputStream(audioFile)
                // The cached file plays at once on the calling thread, with no download step.
                MediaPlayerUtil.getInstance().play(inputStream)
                // 开启声音动画
                frameAnimation.start()
                // 添加监听事件，当声音结束时，停止动画
                MediaPlayerUtil.getInstance().setStopListener {
                    resetFrameAnimation(frameAnimation)
                }
                if (!previewMode) {
                    val params: MutableMap<String?, String?> =
                        HashMap<String?, String?>()
                    params["group_id"] = groupId ?: ""
                    params["course_note_id"] = noteId.toString()
                    params["course_note_title"] = noteTitle ?: ""
                    params["goods_id"] = goodsId.toString()
                    params["goods_name"] = goodsName ?: ""
                    params["message_type"] = "音频"
                    params["resoure_status"] = "可用"
                    params["resoure_url"] = msgBody.MsgContent!!.Url ?: ""
                    StatUtil.onEvent(
                        66003004,
                        params as Map<String, String>?
                    )
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Performs the same steps as resetFrameAnimation, and the download branch uses this one while
     * the cached branch uses the other.
     */
    private fun stopFrameAnimation(frameAnimation: AnimationDrawable) {
        frameAnimation.stop()
        frameAnimation.selectDrawable(0)
    }

    private fun resetFrameAnimation(frameAnimation: AnimationDrawable) {
        frameAnimation.stop()
        frameAnimation.selectDrawable(0)
    }

    /**
     * 标题区域
     */
    internal class ContentTitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById<TextView>(R.id.title_view)

    }

    /**
     * Holds the coloured notice row that onBindViewHolder fills from declares, and its TextView is
     * found under the id tip_layout.
     */
    internal class TitleHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById<TextView>(R.id.tip_layout)

    }

    internal class NoteDetailtTitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById<TextView>(R.id.title_centre)

    }

    internal class SupplementViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById<TextView>(R.id.des_txt)

    }

    /**
     * Values 1 to 5 and 7 equal the NoteMsgBean.viewType numbers they come from, and 6 also serves
     * as the fallback for any unknown number.
     */
    companion object {
        private const val TITLE_VIEW_HOLDER_TYPE: Int = 5
        private const val CONTENT_TITLE_VIEW_TYPE: Int = 3
        private const val CONTENT_VIEW_TYPE: Int = 4
        private const val INPUT_VIEW_TYPE: Int = 2
        private const val TITLE_VIEW_TYPE: Int = 1
        private const val TITLE_VIEW2_TYPE: Int = 6
        private const val SUPPLEMENT_VIEW_TYPE: Int = 7
    }
}
