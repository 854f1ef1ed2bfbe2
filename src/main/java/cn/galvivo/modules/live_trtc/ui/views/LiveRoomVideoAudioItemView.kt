/*
 * A tile for one participant in a live room that switches between a video layout, holding the
 * TXCloudVideoView surface, and an audio layout, a card over a drawable background. The isVideo
 * flag set by setIsVideo decides which close button setCloseVisible changes, and whether
 * setCoverVisible and setVideoIsFullScreen do anything. Set the mode before making those calls.
 * Clicks on the close buttons, the name, title and avatar, and the cover layout go to three
 * callback lambdas, and each lambda receives this tile so one callback can serve many tiles.
 */
package cn.galvivo.modules.live_trtc.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.util.LogUtil
import com.tencent.rtmp.ui.TXCloudVideoView
import app.util2.ImageLoader

class LiveRoomVideoAudioItemView : FrameLayout {
    private var isVideo: Boolean = false // 控制状态变量
    private var coverLayout: RelativeLayout? = null
    private var coverImage: ImageView? = null
    private var closeVideoButton: ImageView? = null
    private var closeAudioButton: ImageView? = null
    private var nameText: TextView? = null
    private var titleText: TextView? = null
    private var avatarImage: ImageView? = null
    private var videoContainer: FrameLayout? = null
    private var audioCard: CardView? = null
    private var fullScreenIcon: ImageView? = null
    private var coverRoundImage: RoundRectImageView? = null
    private var cardView: CardView? = null
    private var cloudVideoView: TXCloudVideoView? = null
    /**
     * A non-null accessor over cloudVideoView; the !! throws if tc_cloud_view was not found in the
     * inflated layout.
     */
    val videoView: TXCloudVideoView
        get() = cloudVideoView!!
    /**
     * Read at each click, so it can be assigned at any time after construction; while it is null,
     * clicks do nothing.
     */
    var callBack: LiveRoomVideoAudioItemCallBack? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    /**
     * Inflates with this tile as the root, so the children are attached directly to the tile
     * before the findViewById lookups run.
     */
    private fun initViews() {
        // 加载布局
        LayoutInflater.from(getContext()).inflate(R.layout.live_room_video_audio_item_view, this)

        // 获取子控件
        coverLayout = findViewById(R.id.cover_layout)
        coverImage = findViewById(R.id.cover_img)
        closeVideoButton = findViewById(R.id.close_video_button)
        closeAudioButton = findViewById(R.id.close_audio_button)
        nameText = findViewById(R.id.name)
        titleText = findViewById(R.id.title)
        avatarImage = findViewById(R.id.avatar_img)
        videoContainer = findViewById(R.id.video_container)
        audioCard = findViewById(R.id.audio_card)
        fullScreenIcon = findViewById(R.id.full_screen_icon)
        coverRoundImage = findViewById(R.id.cover_round_image)
        cardView = findViewById(R.id.card_view)
        cloudVideoView = findViewById(R.id.tc_cloud_view)

        // 设置初始状态
        coverLayout?.visibility = GONE
        coverImage?.visibility = VISIBLE

        // 添加点击监听器
        closeVideoButton?.setOnClickListener {
            callBack?.onCloseClick?.invoke(this)
        }
        closeAudioButton?.setOnClickListener {
            callBack?.onCloseClick?.invoke(this)
        }
        avatarImage?.setOnClickListener {
            callBack?.onUserClick?.invoke(this)
        }
        titleText?.setOnClickListener {
            callBack?.onUserClick?.invoke(this)
        }
        nameText?.setOnClickListener {
            callBack?.onUserClick?.invoke(this)
        }
        // Only the cover layout reports onVideoViewClick. It starts GONE, so this can fire only
        // after setCoverVisible(false) shows it in video mode.
        coverLayout?.setOnClickListener {
            callBack?.onVideoViewClick?.invoke(this)
        }


        // 默认为视频状态
        setIsVideo(true)
    }

    var userId = ""
    var roleType = -1

    fun isVideoMode(): Boolean = isVideo

    /**
     * Null arguments leave the current text and images unchanged. The same coverUrl feeds both a
     * blurred cover, with background_C9 as the placeholder, and the avatar. A load error is
     * logged, not thrown, and if the blur call throws, the avatar is not loaded.
     */
    fun setUserInfo(userName: String?, coverUrl: String?) {
        if (userName != null) {
            nameText?.text = userName
            titleText?.text = userName
        }
        if (coverUrl != null) {
            try {
                ImageLoader.loadBlurImage(
                    context,
                    coverUrl,
                    R.color.background_C9,
                    coverRoundImage
                )
                ImageLoader.loadImageLegacy(
                    context,
                    coverUrl,
                    0,
                    avatarImage,
                )
            } catch (e: Exception) {
                LogUtil.e(e)
            }
        }
    }


    fun setCardViewRadius(radiusPx: Float) {
        cardView?.radius = radiusPx
    }

    fun setIsVideo(isVideo: Boolean) {
        this.isVideo = isVideo
        if (isVideo) {
            videoContainer?.visibility = VISIBLE
            audioCard?.visibility = GONE
            background = null
        } else {
            videoContainer?.visibility = GONE
            audioCard?.visibility = VISIBLE
            background = context.getDrawable(R.mipmap.live_room_audio_item_bg)
        }
    }

    /**
     * Only the button for the current mode changes; the other button keeps its old visibility, so
     * call this again after switching modes with setIsVideo.
     */
    fun setCloseVisible(isVisible: Boolean) {
        if (isVideo) {
            closeVideoButton?.visibility = if (isVisible) VISIBLE else GONE
        } else {
            closeAudioButton?.visibility = if (isVisible) VISIBLE else GONE
        }
    }

    /**
     * Does nothing in audio mode. In video mode the cover image and the cover layout are set
     * opposite to each other: true shows coverImage and hides coverLayout, false does the reverse,
     * and the coverLayout, now brought to the front, takes the taps.
     */
    fun setCoverVisible(isVisible: Boolean) {
        if (isVideo) {
            coverImage?.visibility = if (isVisible) VISIBLE else GONE
            coverLayout?.visibility = if (isVisible) GONE else VISIBLE
            bringChildToFront(coverLayout)
        }
    }

    /**
     * In video mode, full screen shows the icon and hides the name, and leaving full screen does
     * the reverse; audio mode ignores the call.
     */
    fun setVideoIsFullScreen(isFullScreen: Boolean) {
        if (isVideo) {
            fullScreenIcon?.visibility = if (isFullScreen) VISIBLE else GONE
            nameText?.visibility = if (isFullScreen) GONE else VISIBLE
        }
    }
}
