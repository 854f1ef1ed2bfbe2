/*
 * Hosts the live room's video and audio rendering. onViewCreated finds the views, wires the
 * video-audio list callbacks from config, and creates a LiveTrtcRenderPresenter whose callback
 * object points back at this fragment's showUserInfo, wait-animation and host-leave methods; it
 * then starts and registers the presenter. Most public methods forward to the presenter through a
 * safe call, so before onViewCreated they do nothing and return null. Host and room data are read
 * from the shared LiveUserInfoCache rather than passed in. onPause and onResume pause and resume
 * rendering in step with the fragment lifecycle.
 */
package cn.galvivo.modules.live_trtc.ui.fragment

import android.content.res.Configuration
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.live_trtc.bean.LiveUserInfo
import cn.galvivo.modules.live_trtc.presenter.LiveTrtcRenderPresenter
import cn.galvivo.modules.live_trtc.presenter.LiveTrtcRenderPresenterCallBack
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.ui.views.LiveRoomVideoAudioView
import cn.galvivo.modules.live_trtc.ui.views.LiveRoomVideoAudioViewCallBack
import cn.galvivo.modules.live_trtc.util.UserInfoLoader
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.util.LogUtil
import com.tencent.rtmp.ui.TXCloudVideoView

class LiveTrtcRenderFragment : BaseFragment() {
    private val logTag = LiveTrtcRenderFragment::class.java.simpleName

    private var presenter: LiveTrtcRenderPresenter? = null
    /**
     * Read only while the view is being created, so it must be set before onViewCreated, or the PK
     * info and list callbacks stay null.
     */
    var config : LivePkCallbacks? = null

    private var root: RelativeLayout? = null
    private var videoAudioView: LiveRoomVideoAudioView? = null
    private var cloudVideoView: TXCloudVideoView? = null

    private var waitLayout: RelativeLayout? = null
    private var waitAnimView: ImageView? = null
    private var logoView: ImageView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_room_render, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This stops the animation only if setWaitAnimationVisible has run, because that is where
        // waitAnimation gets assigned.
        waitAnimation?.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        root = view.findViewById(R.id.relative_layout)
        videoAudioView = view.findViewById(R.id.live_video_audio_listview)
        cloudVideoView = view.findViewById(R.id.chargroom_float_view)
        waitLayout = view.findViewById(R.id.layout_live_wait_layout)
        waitAnimView = view.findViewById(R.id.image_smore_anim_view)
        logoView = view.findViewById(R.id.view_live_room_video_logo)

        initVideoAudioView()

        val callback = LiveTrtcRenderPresenterCallBack()

        callback.showUserInfo = this::showUserInfo
        callback.setWaitAnimationVisible = this::setWaitAnimationVisible
        callback.onHostLeave = this::onHostLeave
        callback.updatePkInfo = config?.onInfo

        // root, the video-audio view and the cloud video view must all be present in the layout,
        // otherwise the !! throws here.
        presenter = LiveTrtcRenderPresenter(activity, root!!, videoAudioView!!, cloudVideoView!!, callback)

        presenter?.start()
        registerPresenter(presenter)

        // The wait animation is shown for non-hosts, including when liveParam is null, because
        // null != true; hosts skip it.
        if (LiveUserInfoCache.liveParam?.isHost != true) {
            setWaitAnimationVisible(true)
        }

        // The view starts in the not-left state, with the video list visible and the logo hidden.
        onHostLeave(false)
    }

    override fun onPause() {
        super.onPause()
        pausePresenter()
    }

    override fun onResume() {
        super.onResume()
        resumePresenter()
    }

    private fun showUserInfo(uid: String) {
        // The row is looked up once before loadUserInfo is called; if no row exists for uid, the
        // loaded name and icon are discarded, and load errors are ignored.
        val container = videoAudioView?.findViewByUserId(uid)
        UserInfoLoader.loadUserInfo(uid, object : UserInfoLoader.UserInfoListener {
            override fun onUserInfo(userInfo: LiveUserInfo?) {
                container?.setUserInfo(userInfo?.name, userInfo?.icon_url)
            }

            override fun onError() {

            }
        })
    }

    /**
     * This is reassigned from the view's background on every call to setWaitAnimationVisible.
     */
    var waitAnimation: AnimationDrawable? = null
    fun setWaitAnimationVisible(visible: Boolean) {
        LogUtil.log(logTag, "setWaitAnimationVisible,visible=" + visible)
        waitLayout?.visibility = if (visible) View.VISIBLE else View.GONE
        waitAnimView?.let {
            // waitAnimView's background must be an AnimationDrawable, or this cast throws.
            waitAnimation = it.background as AnimationDrawable
            if (visible) {
                waitAnimation?.start()
            } else {
                waitAnimation?.stop()
            }
        }
    }


    private fun initVideoAudioView() {
        val callBack = LiveRoomVideoAudioViewCallBack()
        // When config is null, these three callbacks stay null.
        callBack.onCloseClick = config?.onStatus
        callBack.onMaiLinkChange = config?.onLinkStatusList
        callBack.onUserClick = config?.onId
        callBack.onChangeLocalView = {
            presenter?.changeLocalView(it)
        }
        // The list view receives the host id and the current user's id from the cached live
        // parameters.
        videoAudioView?.setUserIds(LiveUserInfoCache.liveParam?.host_id, LiveUserInfoCache.liveParam?.selfUserId(), callBack)
    }

    /**
     * 主播是否退出房间（显示logo）
     */
    fun onHostLeave(isLeave: Boolean) {
        // isLeave true shows the logo and hides the video list; false does the reverse.
        if (isLeave) {
            logoView?.visibility = View.VISIBLE
            videoAudioView?.visibility = View.GONE
        } else {
            logoView?.visibility = View.GONE
            videoAudioView?.visibility = View.VISIBLE
        }
        logoView?.visibility = if (isLeave) View.VISIBLE else View.GONE
        // An absent roomInfo gives an empty URL, which skips the load; otherwise the blurred logo
        // loads on every call, even when it is being hidden.
        val logoUrl = LiveUserInfoCache.roomInfo?.logo_url ?: ""
        if (!TextUtils.isEmpty(logoUrl)) {
            ImageLoader.loadDefaultBlur(MyApplication.getAppContext(), logoUrl, R.color.bg_color4, logoView)
        }
    }

    fun handleScreenPk() = presenter?.handleScreenPk()

    fun stopRemoteView() {
        // Only the host's remote view is stopped, using the cached host_id.
        presenter?.stopRemoteView(LiveUserInfoCache.liveParam?.host_id)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Full-screen layout parameters are recomputed on rotation or any other configuration
        // change.
        videoAudioView?.updateFullScreenParams()
    }

    /**
     * The event is replayed into the render root view; the result is null before the view exists.
     */
    fun onTouchEvent(event: MotionEvent?) = root?.dispatchTouchEvent(event)

    fun pausePresenter() {
        presenter?.pauseRender()
    }

    fun resumePresenter() {
        presenter?.resumeRender()
    }

    /**
     * The render layout refreshes its views after a scroll; the result is null if the presenter or
     * its renderLayout is absent.
     */
    fun didScrollSingleView() = presenter?.renderLayout?.refreshViews()

    fun setLowVolumeMode(isOpen: Boolean) {
        presenter?.setLowVolumeMode(isOpen)
    }

    // 更新镜像
    fun updateMirror() = presenter?.updateMirror()

    /**
     * The pause flag is forwarded as given, separately from the lifecycle-driven pauseRender and
     * resumeRender.
     */
    fun updatePauseState(isPause: Boolean) = presenter?.setRenderPaused(isPause)

    fun setEarMonitor(voiceEarMonitor: Boolean) = presenter?.setEarMonitor(voiceEarMonitor)

    /**
     * This calls the same presenter method as switchCamera.
     */
    fun startPreview() = presenter?.switchCamera()

    // Called by LiveTrtcRootFragment from the room panel's actions (down/up mai, the PK stream,
    // the render crop, camera, video, mute and leaving the room); each goes to the presenter.
    fun stopRendering() = presenter?.switchToAudience()

    /**
     * This calls the same presenter method as handleScreenPk.
     */
    fun startRendering() = presenter?.handleScreenPk()

    /**
     * This makes the same presenter call as the videoEnabled setter, but leaves the stored
     * videoEnabled value unchanged.
     */
    fun setBeautyEnabled(enabled: Boolean) = presenter?.setAnchorRole(enabled)

    /**
     * The four floats are passed on to setBeautyParams in the same order.
     */
    fun setCropRect(x: Float, y: Float, width: Float, height: Float) = presenter?.setBeautyParams(x, y, width, height)

    /**
     * This calls the same presenter method as changeFilter, with a non-null url.
     */
    fun setStreamMode(url: String, streamMode: Int) = presenter?.setFilterStyle(url, streamMode)

    fun switchCamera() = presenter?.switchCamera()

    // Set by LiveTrtcRootFragment and LiveTrtcRootPresenter when the video is turned on or off.
    var videoEnabled = false
        set(enabled) {
            // The field is stored even when the presenter is still null, and nothing re-applies it
            // to a presenter created later.
            field = enabled
            presenter?.setAnchorRole(enabled)
        }

    fun setMuted(muted: Boolean) = presenter?.setMuted(muted)

    /**
     * The leave goes to the presenter; this fragment's own views and presenter reference stay as
     * they are.
     */
    fun exitRoom() = presenter?.leaveRoom()

    /**
     * This calls the same presenter method as setStreamMode, but here value may be null.
     */
    fun changeFilter(value: String?, type: Int) = presenter?.setFilterStyle(value, type)

    fun updatePictureHorizontalRatio(wPictureLeft: Float, wPictureTop: Float, wPictureRight: Float, wPictureBottom: Float) =
        presenter?.updatePictureHorizontalRatio(wPictureLeft, wPictureTop, wPictureRight, wPictureBottom)

}
