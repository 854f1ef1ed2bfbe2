/*
 * A RelativeLayout that inflates one layout holding a video panel, which is a TXCloudVideoView
 * layer under a cover image, and an audio panel, and shows one panel at a time. initView looks up
 * the child views, hides the video layer behind the cover, then calls setIsVideo(true). The later
 * setters check isVideo, so set the mode first: the full-screen and cover toggles act only in
 * video mode, and the close toggle acts only on the current panel.
 */
package cn.galvivo.modules.live_trtc.ui.views

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.util.LogUtil

import com.tencent.rtmp.ui.TXCloudVideoView

class LiveTrtcVideoAudioView : RelativeLayout {
    var videoContainer: ViewGroup? = null
    var videoView: TXCloudVideoView? = null
    var videoViewLayout: RelativeLayout? = null
    var closeButton: ImageView? = null
    var nameText: TextView? = null
    var coverImage: ImageView? = null
    private var context: Context? = null
    private var handler: Handler? = null
    var audioContainer: ViewGroup? = null
    private var rootView: ViewGroup? = null
    var muteButton: ImageView? = null
    var userNameText: TextView? = null
    var audioCloseButton: ImageView? = null
    var cardView: CardView? = null
    val TAG: String = LiveTrtcVideoAudioView::class.java.simpleName
    var fullScreenButton: ImageView? = null
    var avatarView: RoundRectImageView? = null
    /**
     * Current mode. setVideoIsFullScreen and setCoverVisible do nothing while it is false, and
     * setCloseVisible uses it to pick a close button.
     */
    var isVideo: Boolean = true



    /**
     * Only the XML inflation constructors exist, and each runs initView after the superclass
     * constructor.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    private fun initView(context: Context) {
        this.context = context
        // The no-argument Handler binds to the Looper of the thread that builds the view.
        handler = Handler()
        // Passing this as root with attaching on makes inflate return this view itself, so
        // rootView and the background set later belong to this layout.
        rootView = LayoutInflater.from(context).inflate(R.layout.live_room_video_audio_view, this) as ViewGroup
        cardView = rootView?.findViewById(R.id.cardView)
        videoContainer = rootView?.findViewById(R.id.videoContainer)
        videoView = rootView?.findViewById(R.id.videoView)
        videoViewLayout = rootView?.findViewById(R.id.videoViewLayout)
        fullScreenButton = rootView?.findViewById(R.id.fullScreenButton)
        avatarView = rootView?.findViewById<RoundRectImageView>(R.id.avatarView)
        // Start with the cover shown and the video layer gone; setCoverVisible(false) later swaps
        // them.
        videoViewLayout?.visibility = View.GONE
        coverImage = rootView?.findViewById(R.id.coverImage)
        coverImage?.visibility = View.VISIBLE

        closeButton = rootView?.findViewById(R.id.closeButton)

        closeButton?.setOnClickListener { onCloseButtonClick(it) }


        nameText = rootView?.findViewById(R.id.nameText)
        nameText?.setOnClickListener { onNameClick(it) }

        videoViewLayout?.setOnClickListener { onVideoViewClick(it) }

        audioContainer = rootView?.findViewById(R.id.audioContainer)
        muteButton = rootView?.findViewById(R.id.muteButton)
        userNameText = rootView?.findViewById(R.id.userNameText)
        audioCloseButton = rootView?.findViewById(R.id.audioCloseButton)
        audioCloseButton?.setOnClickListener { onMuteClick(it) }
        userNameText?.setOnClickListener { onUserNameClick(it) }

        muteButton?.setOnClickListener { onAudioCloseClick(it) }

        // Defaults to video mode, so exactly one container is visible after construction.
        setIsVideo(true)

    }

    private fun onVideoViewClick(v: View?) {
    }



    private fun onNameClick(v: View?) {
    }

    private fun onCloseButtonClick(v: View?) {
    }

    /**
     * Example: setIsVideo(false) hides videoContainer, shows audioContainer and puts the audio
     * background drawable behind them; setIsVideo(true) reverses this and clears the background.
     */
    fun setIsVideo(isVideo: Boolean) {
        LogUtil.log(TAG, "setIsVideo ,isVideo=$isVideo")
        this.isVideo = isVideo

        videoContainer?.visibility = if (isVideo) View.VISIBLE else View.GONE
        audioContainer?.visibility = if (isVideo) View.GONE else View.VISIBLE
        rootView?.background =
            if (isVideo) null else context?.getDrawable(R.drawable.ic_audio_background)

    }

    /**
     * In video mode, the full-screen button and the name text are visible only while isFullScreen
     * is true; in audio mode the call changes nothing.
     */
    fun setVideoIsFullScreen(isFullScreen: Boolean) {

        if (isVideo) {
            fullScreenButton?.visibility = if (isFullScreen) View.VISIBLE else View.GONE
            nameText?.visibility = if (isFullScreen) View.VISIBLE else View.GONE
        }


    }

    private fun onUserNameClick(view: View?) {
    }

    private fun onAudioCloseClick(view: View?) {
    }

    private fun onMuteClick(view: View?) {
    }

    /**
     * Example: setCoverVisible(false) in video mode hides coverImage and shows videoViewLayout;
     * true does the opposite. Audio mode ignores the call.
     */
    fun setCoverVisible(isVisibility: Boolean) {
        if (isVideo) {
            coverImage?.visibility = if (isVisibility) View.VISIBLE else View.GONE

            videoViewLayout?.visibility = if (isVisibility) View.GONE else View.VISIBLE

            // Moving videoViewLayout to the end of the child order draws it above the cover when
            // both share this parent.
            bringChildToFront(videoViewLayout)
        }


    }

    fun setCallBack(callBack: CallBackStub) {
    }


    fun setCardViewRadius(radius: Float) {
        // CardView takes the radius in pixels, so convert dp values before calling.
        cardView?.radius = radius
    }

    /**
     * Toggles only the current mode's close button; the other button keeps its state, so call this
     * again after setIsVideo changes the mode.
     */
    fun setCloseVisible(isVisibility: Boolean) {
        if (isVideo) {
            closeButton?.visibility = if (isVisibility) View.VISIBLE else View.GONE
        } else {
            audioCloseButton?.visibility = if (isVisibility) View.VISIBLE else View.GONE
        }

    }
}
