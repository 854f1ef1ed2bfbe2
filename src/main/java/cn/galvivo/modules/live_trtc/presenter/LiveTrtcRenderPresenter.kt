/*
 * Runs a Tencent TRTC live room. It builds the room parameters, enters the room, publishes or
 * plays audio and video, and places each user's stream into a seat of a LiveRoomVideoAudioView.
 * onCreate must run first: setupTrtcCloud creates the SDK reference and the static trtcParams, and
 * joinRoom, role switches and the frame hook all read them. SDK callbacks in trtcListener decide
 * which remote users get a video or audio seat. Public methods change role, beauty, filter, mirror
 * and volume, and start or end a cross-room PK view. Shared state lives in LiveUserInfoCache (room
 * param, role type, timing stamps) and in fields such as the pause flags, GL thread id and
 * released, which several callbacks and methods write.
 */
package cn.galvivo.modules.live_trtc.presenter

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import analytics2.StatUtil

import api.ApiClient

import app.base.mvp.BaseViewModel

import app.config.AppConfig

import effect.EffectRenderHelper

import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.TrtcErrorMsgRequestParam
import cn.galvivo.modules.live_trtc.ui.views.LiveRoomVideoAudioView
import cn.galvivo.modules.live_trtc.util.ScreenUtil
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.stat.KeyValueEvent
import cn.galvivo.net.ServerHandler
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.AppInfoUtil
import cn.galvivo.utilcode.util.ImageUtils
import cn.galvivo.utilcode.util.Utils

import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.liteav.audio.TXAudioEffectManager
import com.tencent.rtmp.TXLiveBase
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

/**
 * callBack is optional, and each of its hooks is invoked through safe calls, so a null callback or
 * a null hook is skipped without error.
 */
class LiveTrtcRenderPresenter(
    activity: Activity?,
    rootView: View,
    renderLayout: LiveRoomVideoAudioView,
    renderPkRight: TXCloudVideoView,
    callBack: LiveTrtcRenderPresenterCallBack?
) : BaseViewModel() {
    private val logTag = "LiveTrtcRenderPresenter--"
    /**
     * Stays null until setupTrtcCloud runs in onCreate. Every SDK call uses a safe call, so calls
     * made before then do nothing.
     */
    private var trtcCloud: TRTCCloud? = null
    var activity: Activity? = activity
        private set
    private var rootView: View = rootView
    var renderLayout: LiveRoomVideoAudioView = renderLayout
        private set
    private var renderPkRight: TXCloudVideoView = renderPkRight
    var callBack: LiveTrtcRenderPresenterCallBack? = callBack
        private set

    companion object {
        /**
         * Lives in the companion object, so the params built by the most recently created
         * presenter are visible through getParams from anywhere. The frame hook reads the role
         * through getParams, and switchRole updates that role in place.
         */
        private var trtcParams: TRTCCloudDef.TRTCParams? = null
        fun getParams(): TRTCCloudDef.TRTCParams? {
            return trtcParams
        }
    }

    /**
     * joinRoom calls this just before enterRoom, so encoder and QoS settings are in place before
     * publishing starts. fps and bitrate fall back to 15 and 420000 when the cached value is null
     * or 0. Example: fps 0 is turned into null by takeUnless, and the elvis operator then gives
     * 15.
     */
    fun applyTrtcParams() {
        LogUtil.debug(logTag, "setTRTCCloudParam: ")
        val fps = LiveUserInfoCache.liveParam?.live_param?.fps.takeUnless { it == null || it == 0 }
            ?: 15
        val videoBitRate = LiveUserInfoCache.liveParam?.live_param?.videoBitRate.takeUnless { it == null || it == 0 }
            ?: 420000
        val trtcParamsV2 = TRTCCloudDef.TRTCVideoEncParam().apply {
            videoResolution = this@LiveTrtcRenderPresenter.videoResolution
            videoFps = fps
            videoBitrate = videoBitRate
            // Portrait mode makes the SDK encode the landscape-named resolution upright, e.g.
            // 640_360 is encoded 360 wide by 640 tall.
            videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT
        }
        trtcCloud?.setVideoEncoderParam(trtcParamsV2)
        val trtcNetworkQosParam = TRTCCloudDef.TRTCNetworkQosParam().apply {
            // Leaves bandwidth control to the server and, on weak networks, favours picture
            // clarity over smoothness.
            controlMode = TRTCCloudDef.TRTC_QOS_CONTROL_MODE_SERVER
            preference = TRTCCloudDef.TRTC_VIDEO_QOS_PREFERENCE_CLEAR
        }
        trtcCloud?.setNetworkQosParam(trtcNetworkQosParam)
        // Asks for the big, high-quality stream of remote users rather than the small one.
        trtcCloud?.setPriorRemoteVideoStreamType(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG)
    }

    /**
     * Maps the cached portrait width and height to an SDK resolution constant by exact pair match.
     * Null or zero values default to 368x640, which maps to 640_360. Any pair not listed, such as
     * 720x720, also ends at 640_360, so only the exact pairs below change the result. Example:
     * 544x960 gives TRTC_VIDEO_RESOLUTION_960_540.
     */
    val videoResolution: Int
        get() {
            var mVideoWidth = LiveUserInfoCache.liveParam?.live_param?.videoWidth
            var mVideoHeight = LiveUserInfoCache.liveParam?.live_param?.videoHeight
            if (mVideoWidth == null || mVideoWidth == 0) {
                mVideoWidth = 368
            }
            if (mVideoHeight == null || mVideoHeight == 0) {
                mVideoHeight = 640
            }

            if (mVideoWidth == 160 && mVideoHeight == 160) {
                return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_160;
            } else if (mVideoWidth == 192 && mVideoHeight == 336) {
                return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_180;
            } else if (mVideoWidth == 240 && mVideoHeight == 320) {
                return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_240;
            } else if (mVideoWidth == 480 && mVideoHeight == 480) {
                return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_480;
            } else if (mVideoWidth == 368 && mVideoHeight == 640) {
                return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
            } else if (mVideoWidth == 480 && mVideoHeight == 640) {
                return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_480;
            } else if (mVideoWidth == 544 && mVideoHeight == 960) {
                return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540;
            } else if (mVideoWidth == 720 && mVideoHeight == 1280) {
                return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720;
            }else{
                return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
            }

        }

    /**
     * Registered in setupTrtcCloud and detached in onExitRoom, so this object receives no further
     * room events after the room is left.
     */
    private val trtcListener = object : TRTCCloudListener() {
        override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
            reportError(errCode, errMsg,extraInfo)
        }

        // Packs the room id, app version, SDK version, error code and message into string
        // templates, so a null value becomes the text "null" instead of being dropped. The
        // extra-info bundle goes into the data map under a single key. The request passes through
        // RxSchedulers.ioToMainTransformer before ErrorReportObserver subscribes, and that
        // observer only logs failures.
        private fun reportError(
            errCode: Int,
            errMsg: String?,
            extraInfo: Bundle?
        ) {
            val param = TrtcErrorMsgRequestParam()
            val data = mutableMapOf<String, String>()
            data.put("extraInfo", "${extraInfo?.toString()}")
            param.data = data
            param.room_id = "${LiveUserInfoCache.liveParam?.room_id}"
            param.version = "${AppInfoUtil.getVersionName()}"
            param.sdk_version = "${TXLiveBase.getSDKVersionStr()}"
            param.error_code = "$errCode"
            param.msg = "${errMsg}"
            ApiClient.getInstance().orCreateApiService.reportLiveCrash(param)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(ErrorReportObserver())
        }

        /**
         * SDK 内部成功连接服务器后会回调该函数
         * @param result 0.进房成功；<0.进房失败，
         */
        override fun onEnterRoom(result: Long) {
            LogUtil.debug(logTag, "onEnterRoom")
            // micEnabled is cleared on every entry callback and set back only on a negative
            // result, so a failed entry leaves it true, as after an exit. A failure also shows a
            // toast and finishes the activity.
            LiveUserInfoCache.micEnabled = false
            if (result < 0) {
                LiveUserInfoCache.micEnabled = true
                ToastUtils2.showShortToast(activity?.applicationContext, "加入房间失败")
                activity?.finish()
            }
        }

        override fun onExitRoom(reason: Int) {
            super.onExitRoom(reason)
            // Detaching the listener here means setupTrtcCloud must run again before this
            // presenter receives events from a new room.
            LiveUserInfoCache.micEnabled = true
            LogUtil.debug(logTag, "onExitRoom")
            trtcCloud?.setListener(null)
        }

        override fun onFirstVideoFrame(userId: String?, streamType: Int, width: Int, height: Int) {
            LogUtil.debug(
                logTag,
                "onFirstVideoFrame, userId = $userId, LiveParamCache.liveParam?.host_id = ${LiveUserInfoCache.liveParam?.host_id}" ?: ""
            )

            // loading_time is this stamp minus the cached firstTimeMillis, e.g. 2500 − 1000 = 1500
            // ms.
            LiveUserInfoCache.lastTimeMillis = System.currentTimeMillis()
            // live_type is "direct" when isStarted is set, otherwise "server".
            val type = if (LiveUserInfoCache.isStarted) "direct" else "server"
            // Tracking happens only in the else branch, so a host (isHost true) never sends the
            // join event.
            if(LiveUserInfoCache.liveParam?.isHost ?: false || LiveUserInfoCache.liveParam?.roleType == 2){

            }else{
                StatUtil.trackKeyValueEvent(
                    "live_join_room",
                    KeyValueEvent("anchor_id", LiveUserInfoCache.liveParam?.host_id),
                    KeyValueEvent("live_type", type),
                    KeyValueEvent("loading_time",(LiveUserInfoCache.lastTimeMillis - LiveUserInfoCache.firstTimeMillis))
                )
            }
            if (userId == LiveUserInfoCache.liveParam?.host_id) {
                //主播视频帧首帧到达
                callBack?.setWaitAnimationVisible?.invoke(false)
            }
        }

        override fun onSwitchRole(errCode: Int, errMsg: String?) {
            LogUtil.debug(
                logTag,
                "onSwitchRole, LiveParamCache.liveParam?.roleType = ${LiveUserInfoCache.liveParam?.roleType}"
            )
            // Branches on the cached roleType, which switchRole writes before asking the SDK to
            // switch. Role 2 re-enables custom render and the frame hook when custom beauty is on,
            // opens local preview and loads beauty. Role 3 only opens preview. Role 4 pauses
            // rendering and closes preview.
            when (LiveUserInfoCache.liveParam?.roleType) {
                2 -> {
                    if (useCustomBeauty) {
                        // Clears the saved thread id and the pause flag before custom render mode
                        // and the frame hook are installed again.
                        savedGlThreadId = 0
                        renderPaused = false
                        enableCustomRenderMode()
                        setupVideoFrameListener()
                    }

                    setLocalPreview(true)
                    loadDefaultBeauty()
                }

                3 -> {
                    setLocalPreview(true)
                }
                4 -> {
                    // Same state change as pauseRender: the current GL thread id is saved and
                    // rendering is marked paused before the preview closes.
                    savedGlThreadId = glThreadId
                    renderPaused = true
                    setLocalPreview(false)
                }
            }
            super.onSwitchRole(errCode, errMsg)
        }

        /**
         * onUserVideoAvailable：返回视频状态
         *
         * @param userId 用户标识
         * @param available true是开启了视频，false为关闭了视频
         */
        override fun onUserVideoAvailable(userId: String?, available: Boolean) {
            // True during a cross-room PK (pk_type 2) whose result is false or whose result_time
            // is non-zero. Example: pk_type 2 with result false counts as connected, whatever
            // result_time is.
            val isConnectOther =
                LiveUserInfoCache.liveParam?.live_pk?.pk_type == 2
                        && (LiveUserInfoCache.liveParam?.live_pk?.result == false
                        || LiveUserInfoCache.liveParam?.live_pk?.result_time != 0L)
            // The PK opponent id is turned into a string for comparison, because userId arrives as
            // a String.
            val isPkUser =
                userId == "${LiveUserInfoCache.liveParam?.live_pk?.pk_host_right?.id}"
            val isUserHost = userId == LiveUserInfoCache.liveParam?.host_id

            LogUtil.debug(
                logTag, "onUserVideoAvailable, userId = $userId," +
                        " available = $available, LiveParamCache.liveParam?.host_id = ${LiveUserInfoCache.liveParam?.host_id}" +
                        ", isConnectOther = $isConnectOther"
            )
            // Host video triggers the one-time join-speed report. Other users get a video seat
            // (render type 2), unless they are the PK opponent during a cross-room PK.
            if (available && userId != null) {
                if (isUserHost) {
                    reportAudienceJoinSpeed()
                } else {
                    // Simplifies to !isConnectOther || !isPkUser: outside a connected PK everyone
                    // passes, and inside one everyone except the opponent passes.
                    if (!isConnectOther
                        || (isConnectOther && !isPkUser)
                    ) {
                        // videoLinkCount counts seats flagged isVideo. With 3 such seats, a fourth
                        // user's video is not shown.
                        if (videoLinkCount < 3) {
                            showPkRemoteView(userId)
                        }
                    }
                }
            }
            // When video stops, only a seat of render type 2 is removed. An audio seat (type 3) of
            // a user who turned off video stays.
            if (!available && !isUserHost) {
                val renderView = renderLayout.findViewByUserId(userId)
                if (renderView?.roleType == 2) {
                    stopRemoteView(userId)
                }
            }
        }

        /**
         * onUserAudioAvailable：返回语音状态
         *
         * @param userId 用户标识
         * @param available true是开启了语音，false为关闭了语音
         */
        override fun onUserAudioAvailable(userId: String?, available: Boolean) {
            val isPkUser =
                userId == "${LiveUserInfoCache.liveParam?.live_pk?.pk_host_right?.id}"
            val isUserHost = userId == LiveUserInfoCache.liveParam?.host_id

            LogUtil.debug(
                logTag, "onUserAudioAvailable, userId = $userId," +
                        " available = $available, LiveParamCache.liveParam?.host_id = ${LiveUserInfoCache.liveParam?.host_id}" +
                        ", isPkUser = $isPkUser, isUserHost = $isUserHost" +
                        "， pk_host_right?.id = ${LiveUserInfoCache.liveParam?.live_pk?.pk_host_right?.id}" +
                        "， LiveParamCache.streamId = ${LiveUserInfoCache.seatIndex}" ?: ""
            )
            // The stream whose user id equals the cached seatIndex is only logged and never given
            // a seat.
            if(userId == "${LiveUserInfoCache.seatIndex}"){
                LogUtil.debug(logTag, "onUserAudioAvailable 游戏流")
            }else{
                // Audio from a non-host, non-PK user adds an audio seat (type 3) only if the user
                // has none yet, and only while fewer than 6 seats of any kind exist. An existing
                // seat of any type is kept and just refreshed.
                if (available && !isUserHost) {
                    if (maiLinkCount < 6) {
                        if(!isPkUser){
                            if (renderLayout.findViewByUserId(userId) == null) {
                                renderLayout.addRenderView(userId, 3)
                            }
                            callBack?.showUserInfo?.invoke("$userId")
                            renderLayout.refreshViews()
                        }
                    }
                }
                // A user with no seat at all (renderView null) also passes the check below, so
                // stopRemoteView is still called for them.
                if (!available && !isUserHost && userId != "${LiveUserInfoCache.liveParam?.live_pk?.pk_host_right?.id}") {
                    val renderView = renderLayout.findViewByUserId(userId)
                    // 视频连麦与主播画面由视频回调处理
                    if (!(renderView?.roleType == 1 || renderView?.roleType == 2)) {
                        stopRemoteView(userId)
                    }
                }
            }
        }
    }

    /**
     * Guards handleScreenPk so that the cross-room connect and the view setup run once per PK. It
     * is reset when the PK finishes.
     */
    private var pkViewShown = false
    private var audioEffectManager: TXAudioEffectManager? = null
    private var speedReported = false
    /**
     * Reports readiness at most once per presenter. speedReported stays true afterwards, so later
     * host video toggles do not report again. readyDuration and enterTime both receive the current
     * wall-clock time.
     */
    fun reportAudienceJoinSpeed() {
        LogUtil.debug(logTag, "buriedPointAudienceJoinSpeed")
        if (!speedReported) {
            LiveStatsReporter.readyDuration = System.currentTimeMillis()
            LiveStatsReporter.roomId = "${LiveUserInfoCache.liveParam?.room_id}"
            LiveStatsReporter.platform = "tencent"
            LiveStatsReporter.reportLiveReady()
            LiveUserInfoCache.liveParam?.enterTime = System.currentTimeMillis()
            speedReported = true
        }
    }

    /**
     * Gives the host a seat of render type 1, then starts the host's remote stream into that
     * seat's video view in fill mode. A null hostId does nothing.
     */
    private fun showHostVideo(hostId: String?) {
        if (hostId == null) return

        var renderView = renderLayout.findViewByUserId(hostId)
        // Removing before adding keeps one seat per user when the type changes, e.g. for a host
        // first shown as an audio seat (type 3).
        if (renderView == null || renderView.roleType != 1) {
            renderLayout.removeUser(hostId)
            renderView = renderLayout.addRenderView(hostId, 1)
        }
        callBack?.showUserInfo?.invoke(hostId)
        renderLayout.refreshViews()
        trtcCloud?.setRemoteViewFillMode(hostId, TRTCCloudDef.TRTC_VIDEO_FILL_MODE_FILL)
        trtcCloud?.startRemoteView(hostId, renderView?.videoView)
    }

    /**
     * Same pattern as showHostVideo, but with render type 2. The PK opponent is skipped, because
     * handleScreenPk routes that stream to renderPkRight.
     */
    private fun showPkRemoteView(userId: String?) {
        if (userId == null) return

        var renderView = renderLayout.findViewByUserId(userId)
        if (userId == LiveUserInfoCache.liveParam?.live_pk?.pk_host_right?.id) {
            return
        }

        if (renderView == null || renderView.roleType != 2) {
            renderLayout.removeUser(userId)
            renderView = renderLayout.addRenderView(userId, 2)
        }
        callBack?.showUserInfo?.invoke(userId)
        renderLayout.refreshViews()

        trtcCloud?.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_FILL_MODE_FILL)
        trtcCloud?.startRemoteView(userId, renderView?.videoView)
    }

    /**
     * The last bitmap handed to the SDK filter. setFilterStyle and onDestroy keep it so they can
     * recycle it.
     */
    private var filterBitmap: Bitmap? = null

    /**
     * Maps a filter index to a drawable bitmap. Indexes 1 to 22 each pick their own resource. Any
     * other index (0, negative, 23 and above) falls back to the same resource as 1. The local
     * variable shadows the field; the caller stores the result in the field.
     */
    private fun getFilterBitmap(filterType: Int): Bitmap? {
        var filterBitmap: Bitmap? = null
        when (filterType) {
            1 -> filterBitmap =
                ImageUtils.getBitmap(R.drawable.filter_baixi)

            2 -> filterBitmap =
                ImageUtils.getBitmap(R.drawable.filter_biaozhun)

            3 -> filterBitmap =
                ImageUtils.getBitmap(R.drawable.filter_chengshi)

            4 -> filterBitmap =
                ImageUtils.getBitmap(R.drawable.filter_cuisi)

            5 -> filterBitmap =
                ImageUtils.getBitmap(R.drawable.filter_danya)

            6 -> filterBitmap =
                ImageUtils.getBitmap(R.drawable.filter_fennen)

            7 -> filterBitmap =
                ImageUtils.getBitmap(R.drawable.filter_hunu)

            8 -> filterBitmap =
                ImageUtils.getBitmap(R.drawable.filter_lanwei)

            9 -> filterBitmap =
                ImageUtils.getBitmap(R.drawable.filter_leng)

            10 -> filterBitmap =
                ImageUtils.getBitmap(R.drawable.filter_nuansediao)
            11 -> filterBitmap =
                ImageUtils.getBitmap(R.drawable.filter_pink)

            12 -> filterBitmap =
                ImageUtils.getBitmap(R.drawable.filter_qingxin)

            13 -> filterBitmap =
                ImageUtils.getBitmap(R.drawable.filter_rixi)

            14 -> filterBitmap =
                ImageUtils.getBitmap(R.drawable.filter_ruanmeng)
            15 -> filterBitmap =
                ImageUtils.getBitmap(R.drawable.filter_sainiyagu)

            16 -> filterBitmap =
                ImageUtils.getBitmap(R.drawable.filter_senxi)

            17 -> filterBitmap =
                ImageUtils.getBitmap(R.drawable.filter_shaonv)

            18 -> filterBitmap =
                ImageUtils.getBitmap(R.drawable.filter_weimei)

            19 -> filterBitmap =
                ImageUtils.getBitmap(R.drawable.filter_wennuan)

            20 -> filterBitmap =
                ImageUtils.getBitmap(R.drawable.filter_xiaoqingxin)

            21 -> filterBitmap =
                ImageUtils.getBitmap(R.drawable.filter_xueyan)

            22 -> filterBitmap =
                ImageUtils.getBitmap(R.drawable.filter_yuanqi)
            else -> filterBitmap =
                ImageUtils.getBitmap(R.drawable.filter_baixi)
        }
        return filterBitmap
    }

    fun switchToAudience() {
        // Role 4 switches the SDK to audience. onSwitchRole then pauses rendering and closes local
        // preview.
        switchRole(4)
    }

    private fun joinRoom() {
        // Must run after setupTrtcCloud, which fills trtcParams. An anchor opens its own preview
        // and beauty. Anyone else mutes and stops local audio and shows the host's stream. Fill
        // mode, rotation, gravity sensor and audio route are set and encoder params applied before
        // enterRoom is called.
        LogUtil.debug(logTag, "enterRoom")
        //开启音量大小回调
        trtcCloud?.enableAudioVolumeEvaluation(300)
        if (trtcParams?.role == TRTCCloudDef.TRTCRoleAnchor) {
            setLocalPreview(true)

            loadDefaultBeauty()
        } else {
            trtcCloud?.muteLocalAudio(true)
            trtcCloud?.stopLocalAudio()
            showHostVideo(LiveUserInfoCache.liveParam?.host_id)
        }
        val beautyType = LiveUserInfoCache.liveParam?.live_beauty_type ?: 0
        if (beautyType == 1 || beautyType == 2) {
            // 美颜类型为SDK内置时才生效
            trtcCloud?.setBeautyStyle(TRTCCloudDef.TRTC_BEAUTY_STYLE_SMOOTH, 5, 5, 5)
        }
        //本地画面填充模式
        trtcCloud?.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_FILL_MODE_FILL)
        //视频旋转方向
        trtcCloud?.setLocalViewRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_0)
        //重力感应
        trtcCloud?.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE)
        //音频路由：扬声器
        trtcCloud?.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER)
        applyTrtcParams()
        // The live scene is the one in which anchor and audience roles apply, which is why the
        // role is already set in trtcParams.
        trtcCloud?.enterRoom(trtcParams, TRTCCloudDef.TRTC_APP_SCENE_LIVE)
    }

    /** The part of the picture (fractions of its width and height) the landscape view shows. */
    var pictureRatio = floatArrayOf(0f, 0f, 1f, 1f)
        private set

    fun updatePictureHorizontalRatio(left: Float, top: Float, right: Float, bottom: Float) {
        // Replaces the array rather than changing it in place, so a caller holding the earlier
        // array keeps the old values.
        pictureRatio = floatArrayOf(left, top, right, bottom)
    }

    fun leaveRoom() {
        // If any step throws, the exception is logged and the remaining steps are skipped.
        // Completion of the exit arrives later in onExitRoom, which detaches the listener.
        LogUtil.debug(logTag, "exitRoom")
        try {
            setLocalPreview(false)
            trtcCloud?.stopLocalAudio()
            trtcCloud?.stopLocalPreview()
            renderLayout.removeUser(trtcParams?.userId)
            trtcCloud?.exitRoom()
        } catch (e: Exception) {
            LogUtil.error(e)
        }
    }

    /**
     * The user's own view moves in or out of full screen: the local camera is closed for the move
     * (close) and the local rendering set up again after it.
     */
    fun changeLocalView(close: Boolean) {
        // Reopening goes through setLocalPreview, which re-creates the user's own seat if its type
        // no longer matches the cached role.
        if (close) {
            trtcCloud?.stopLocalPreview()
        } else {
            setLocalPreview(true)
        }
    }

    /** The room's sound is silenced while a voice message is recorded and played. */
    fun setMuted(muted: Boolean) {
        trtcCloud?.muteAllRemoteAudio(muted)
    }

    fun setLowVolumeMode(enable: Boolean) {
        // Sets absolute levels of 50 or 100 for both capture and playout, so any other volume set
        // earlier is overwritten.
        val vol = if (enable) 50 else 100
        trtcCloud?.setAudioCaptureVolume(vol)
        trtcCloud?.setAudioPlayoutVolume(vol)
    }

    fun setFilterStyle(filterPath: String?, selectedIndex: Int) {
        // The custom beauty helper always receives the path. It is null until the GL context
        // exists, and while it is null this call does nothing.
        beautyHelper?.updateFilter(filterPath)
        val beautyType = LiveUserInfoCache.liveParam?.live_beauty_type
        // The SDK filter bitmap is replaced only for built-in beauty types 1 and 2.
        if (beautyType == 1 || beautyType == 2) {
            // The SDK filter is cleared before the old bitmap is recycled, so the SDK is never
            // left holding a recycled bitmap.
            trtcCloud?.setFilter(null)
            if (filterBitmap != null && filterBitmap?.isRecycled == false) {
                filterBitmap?.recycle()
                this.filterBitmap = null
            }
            val bitmap = getFilterBitmap(selectedIndex)
            this.filterBitmap = bitmap
            if (bitmap != null) {
                trtcCloud?.setFilter(bitmap)
            }
        }
    }

    private var lastRemoteUserId = ""

    private fun loadDefaultBeauty() {
        // Fetches the beauty config asynchronously. In the callback, each missing value takes a
        // default (white 4, blur 1, eye 1, face 4) and is divided by 10 for the helper, e.g. white
        // 4 becomes 0.4. The mirror is updated after the values are applied.
        LiveBeautyManager.fetchBeautyConfig { response ->
            val config = response.live_beauty
            val white = (config?.white ?: 4f) / 10f
            val blur = (config?.blur ?: 1f) / 10f
            val eye = (config?.eye ?: 1f) / 10f
            val face = (config?.face ?: 4f) / 10f
            beautyHelper?.updateBeautyParams(white, blur, eye, face)
            updateMirror()
        }
    }

    /**
     * updateMirror reads this side flag. switchCamera flips it.
     */
    private var frontCamera = true
    /**
     * Recomputed in setupTrtcCloud as true for beauty type 0 or 3. onSwitchRole reads it.
     */
    private var useCustomBeauty = true
    /**
     * Set once in onDestroy. It makes frame processing return early, stops helper creation and
     * keeps onDestroy from running twice.
     */
    private var released = false
    /**
     * Created in onGLContextCreated and released in onGLContextDestory. It is null outside that
     * window, so every use is a safe call.
     */
    private var beautyHelper: EffectRenderHelper? = null

    // GL 线程 ID
    private var glThreadId: Long = 0
    /**
     * pauseRender, setRenderPaused(true) and role 4 copy glThreadId here and set renderPaused. The
     * resume paths write 0 and false.
     */
    private var savedGlThreadId: Long = 0
    private var renderPaused = false

    /**
     * 标记渲染暂停
     */
    fun pauseRender() {
        LogUtil.debug(logTag, "pauseRender,LiveParamCache.liveParam?.roleType=${LiveUserInfoCache.liveParam?.roleType}")
        // Unlike setRenderPaused, this applies whatever the role type is.
        savedGlThreadId = glThreadId
        renderPaused = true
    }

    /**
     * 标记渲染恢复
     */
    fun resumeRender() {
        LogUtil.debug(logTag, "resumeRender,LiveParamCache.liveParam?.roleType=${LiveUserInfoCache.liveParam?.roleType}")
        savedGlThreadId = 0
        renderPaused = false
    }

    private fun setupVideoFrameListener() {
        // Installs the SDK's local video process hook with 2D textures, so each captured frame is
        // handed to beautyHelper on the SDK's GL thread. The helper's life follows that GL
        // context.
        trtcCloud?.setLocalVideoProcessListener(
            TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_Texture_2D,
            TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_TEXTURE,
            object : TRTCCloudListener.TRTCVideoFrameListener {
                override fun onGLContextCreated() {
                    LogUtil.debug(logTag, "setCustomBeautyListener onGLContextCreated, threadId = ${Thread.currentThread().id}")
                    glThreadId = Thread.currentThread().id
                    // Skipped after release, so a late context cannot rebuild the helper after
                    // onDestroy.
                    if (beautyHelper == null && !released) {
                        beautyHelper = EffectRenderHelper(activity)
                        beautyHelper?.init()
                        beautyHelper?.applyBeautyConfig()
                    }
                }

                override fun onGLContextDestory() {
                    LogUtil.debug(logTag, "setCustomBeautyListener onGLContextDestory, threadId = ${Thread.currentThread().id}")
                    glThreadId = 0
                    // Both ids are reset because the GL thread they refer to is gone.
                    savedGlThreadId = 0
                    beautyHelper?.release()
                    beautyHelper = null
                }

                override fun onProcessVideoFrame(
                    srcFrame: TRTCCloudDef.TRTCVideoFrame,
                    dstFrame: TRTCCloudDef.TRTCVideoFrame
                ): Int {
                    // 释放期间不处理任何帧
                    if (released) return 0

                    // Only anchor frames are processed; for other roles dstFrame is left
                    // untouched. A missing texture is passed on as id 0.
                    if (getParams()?.role == TRTCCloudDef.TRTCRoleAnchor) {
                        val originalTextureId = srcFrame.texture?.textureId ?: 0
                        val targetTextureId = dstFrame.texture?.textureId ?: 0
                        val width = srcFrame.width
                        val height = srcFrame.height
                        beautyHelper?.processTexture(originalTextureId, targetTextureId, width, height)
                    }
                    return 0
                }
            }
        )
    }

    private fun enableCustomRenderMode() {
        // Sends the experimental setCustomRenderMode call with mode 1 as a JSON string. A JSON
        // build error is logged and the call is skipped. Both callers run this before
        // setupVideoFrameListener.
        val paramObject = JSONObject()
        try {
            paramObject.put("api", "setCustomRenderMode")
            val customRenderMode = JSONObject()
            customRenderMode.put("mode", 1)
            paramObject.put("params", customRenderMode)
            trtcCloud?.callExperimentalAPI(paramObject.toString())
        } catch (e: JSONException) {
            LogUtil.error(e)
        }
    }

    /**
     * 按镜像类型与前后摄像头更新本地预览与编码画面的镜像
     */
    fun updateMirror() {

        LogUtil.debug(logTag, "setMirror")
        // Mirror type 0 mirrors preview and encoded video for the front camera only. Type 2 turns
        // both off. Any other value, such as 1, leaves the current mirror settings as they are.
        when (LiveBeautyManager.mirrorType) {
            0 -> {
                if (frontCamera) {
                    // 渲染
                    trtcCloud?.setLocalViewMirror(TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_AUTO)
                    // 编码
                    trtcCloud?.setVideoEncoderMirror(true)
                } else {
                    // 渲染
                    trtcCloud?.setLocalViewMirror(TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_DISABLE)
                    // 编码
                    trtcCloud?.setVideoEncoderMirror(false)
                }
            }

            2 -> {
                // 渲染
                trtcCloud?.setLocalViewMirror(TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_DISABLE)
                // 编码
                trtcCloud?.setVideoEncoderMirror(false)
            }

        }
    }

    fun setRenderPaused(paused: Boolean) {
        // Applies only to role types 1 and 2. Any other role, including null, returns without
        // change.
        if (LiveUserInfoCache.liveParam?.roleType != 2 && LiveUserInfoCache.liveParam?.roleType != 1) return
        if (paused) {
            savedGlThreadId = glThreadId
            renderPaused = true
        } else {
            savedGlThreadId = 0
            renderPaused = false
        }
    }

    fun setEarMonitor(enable: Boolean) {
        // Does nothing until setupTrtcCloud has set audioEffectManager.
        audioEffectManager?.enableVoiceEarMonitor(enable)
    }

    /**
     * Registered in onCreate and removed in onDestroy. On foreground, roles 1 and 2 restart and
     * unmute the mic. On background, only role 1 stops and mutes it, so a role-2 mic is left
     * running. Non-hosts, including those whose isHost is null, have room audio muted and unmuted
     * with the app state.
     */
    private val foregroundListener =
        object : Utils.OnAppStatusChangedListener {
            override fun onForeground(activity: Activity) {
                val roleType = LiveUserInfoCache.liveParam?.roleType
                when (roleType) {
                    1 -> {
                        trtcCloud?.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC)
                        trtcCloud?.muteLocalAudio(false)
                    }

                    2 -> {
                        trtcCloud?.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC)
                        trtcCloud?.muteLocalAudio(false)
                    }
                }
                if (LiveUserInfoCache.liveParam?.isHost != true) {
                    trtcCloud?.muteAllRemoteAudio(false)
                }
            }

            override fun onBackground(activity: Activity) {
                val roleType = LiveUserInfoCache.liveParam?.roleType
                when (roleType) {
                    1 -> {
                        trtcCloud?.stopLocalAudio()
                        trtcCloud?.muteLocalAudio(true)
                    }

                }
                if (LiveUserInfoCache.liveParam?.isHost != true) {
                    trtcCloud?.muteAllRemoteAudio(true)
                }
            }
        }

    override fun onCreate() {
        super.onCreate()
        // setupTrtcCloud must come before joinRoom, which reads trtcParams and trtcCloud.
        setupTrtcCloud()
        joinRoom()

        LiveStatsReporter.prepareDuration = System.currentTimeMillis()
        AppInfoUtil.registerAppStatusChangedListener(foregroundListener)
    }

    fun setBeautyParams(whiteV: Float, blurV: Float, eyeV: Float, faceV: Float) {
        // Example for the SDK path below: faceV 0.46 is multiplied by 10 to 4.6, and toInt
        // truncates it to level 4.
        beautyHelper?.updateBeautyParams(whiteV, blurV, eyeV, faceV)

        // 如果当前是 SDK 内置美颜，通过 SDK 设置
        val beautyType = LiveUserInfoCache.liveParam?.live_beauty_type
        if (beautyType == 1 || beautyType == 2) {
            trtcCloud?.setFaceSlimLevel((faceV * 10).toInt())
            trtcCloud?.setEyeScaleLevel((eyeV * 10).toInt())
            trtcCloud?.setBeautyStyle(
                TRTCCloudDef.TRTC_BEAUTY_STYLE_SMOOTH,
                5,
                (whiteV * 10).toInt(),
                (blurV * 10).toInt()
            )
        }
    }

    fun stopRemoteView(userId: String?) {
        // A null userId does nothing. Otherwise the SDK stream stops and the seat is dropped.
        if (userId == null) return
        trtcCloud?.stopRemoteView(userId)
        renderLayout.removeUser(userId)
        renderLayout.refreshViews()
    }

    /**
     * Recomputed from the current seats on every read.
     */
    val videoLinkCount get() = renderLayout.getMaiLinks().filter { item -> item.isVideo }.size
    val maiLinkCount get() = renderLayout.getMaiLinks().size
    fun switchCamera() {
        // The side flag is flipped before updateMirror runs, so the mirror follows the new camera.
        // LiveBeautyManager.enabled is true only for the front camera.
        frontCamera = !frontCamera
        trtcCloud?.switchCamera()
        LiveBeautyManager.enabled = frontCamera
        updateMirror()
    }

    fun setAnchorRole(anchor: Boolean) {
        // Does nothing when exactly 6 seats exist. true asks for role 2 and false for role 3;
        // switchRole maps both to the SDK anchor role.
        if (maiLinkCount == 6) return
        if (anchor) {
            switchRole(2)
        } else {
            switchRole(3)
        }
    }


    /**
     * Builds trtcParams from the app id, the IM login user, the cached user signature, room id,
     * private map key and a custom JSON string. The role is anchor only when the cached host id
     * equals the current user id as text. Custom beauty (type 0 or 3) turns on custom render and
     * the frame hook here only for hosts; others get it in onSwitchRole with role 2.
     */
    @Suppress("DEPRECATION")
    private fun setupTrtcCloud() {

        val sdkAppID = AppConfig.sdkAppId
        val loginUserID = V2TIMManager.getInstance().loginUser
        val userSig: String? = LiveUserInfoCache.liveParam?.live_param?.userSig
        val roomID = LiveUserInfoCache.liveParam?.room_id

        val role = if (LiveUserInfoCache.liveParam?.host_id == "${ServerHandler.getCurrentUserId()}") {
            TRTCCloudDef.TRTCRoleAnchor
        } else {
            TRTCCloudDef.TRTCRoleAudience
        }

        val jsonObj = JSONObject()
        val jsonParamsForAudioFocus = JSONObject()
        jsonParamsForAudioFocus.put("pure_audio_push_mod", 1)
        jsonObj.put("Str_uc_params", jsonParamsForAudioFocus)

        // room_id must be set; a null value throws NullPointerException at the !! below.
        trtcParams = TRTCCloudDef.TRTCParams(
            sdkAppID,
            loginUserID,
            userSig,
            roomID!!,
            LiveUserInfoCache.liveParam?.privateMapKey,
            jsonObj.toString()
        )
        trtcParams!!.role = role

        trtcCloud = TRTCCloud.sharedInstance(activity?.applicationContext)
        trtcCloud?.setListener(trtcListener)

        //是否使用自定义美颜
        useCustomBeauty = LiveUserInfoCache.liveParam?.live_beauty_type == 0 || LiveUserInfoCache.liveParam?.live_beauty_type == 3

        trtcCloud?.enableCustomVideoCapture(false)

        if (useCustomBeauty && LiveUserInfoCache.liveParam?.isHost == true) {
            enableCustomRenderMode()
            setupVideoFrameListener()
        }

        audioEffectManager = trtcCloud?.audioEffectManager
    }

    /**
     * Used by reportError. Failures are logged, successful responses are ignored, and the
     * Disposable is not stored.
     */
    class ErrorReportObserver : Observer<BaseResponse<String>> {
        override fun onError(e: Throwable) {
            LogUtil.error(e)
        }

        override fun onComplete() {}

        override fun onSubscribe(d: Disposable) {}

        override fun onNext(t: BaseResponse<String>) {
            // nothing to do ...
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // released is set before leaveRoom, so the frame hook stops processing while the room is
        // being left. A second call returns here.
        if(released)return
        released = true
        leaveRoom()
        // The SDK filter is cleared before the bitmap is recycled below, for the same reason as in
        // setFilterStyle.
        trtcCloud?.setFilter(null)
        trtcCloud?.stopAllRemoteView()
        if (filterBitmap != null && filterBitmap?.isRecycled == false) {
            filterBitmap?.recycle()
            filterBitmap = null
        }
        AppInfoUtil.unregisterAppStatusChangedListener(foregroundListener)
    }

    /**
     * 房间内PK
     */
    fun handleScreenPk() {
        val live_pk = LiveUserInfoCache.liveParam?.live_pk
        LogUtil.debug(logTag, "onScreenPkChange, livePkInfo = $live_pk")
        if (live_pk == null) return
        // Acts only on a cross-room PK (pk_type 2). Null PK info also returns early.
        if (live_pk.pk_type != 2) return
        val pkRoomId = "${live_pk.right_room_id}"
        val pkUserId = "${live_pk.pk_host_right?.id}"
        // On finish, the right view is hidden, the host disconnects from the other room, the
        // opponent's stream stops, the full-screen layout comes back and any seat of the opponent
        // is dropped.
        if (live_pk.isPkFinish()) {
            //结束跨房连接
            pkViewShown = false
            renderPkRight.visibility = View.GONE
            if (LiveUserInfoCache.liveParam?.isHost == true)
                trtcCloud?.DisconnectOtherRoom()
            trtcCloud?.stopRemoteView("$pkUserId")
            renderLayout.onFullScreenToggle(true)
            val renderView = renderLayout.findViewByUserId(pkUserId)
            LogUtil.debug(logTag, "livePkOtherCallBack,onPkChange pkFinish,renderView = $renderView")
            if (renderView != null) {
                stopRemoteView(pkUserId)
            }
        } else {
            // Start steps run only once per PK, because pkViewShown is set before them.
            if (!pkViewShown) {
                pkViewShown = true
                renderPkRight.visibility = View.VISIBLE
                //开始跨房连接
                if (LiveUserInfoCache.liveParam?.isHost == true) {
                    // roomId is inserted without quotes, so it must be numeric for the JSON to
                    // parse. Example: room 1234 and user 56 give {"roomId":1234,"userId":"56"}.
                    val json = String.format(
                        "{\"roomId\":%s,\"userId\":\"%s\"}",
                        pkRoomId, pkUserId
                    )
                    trtcCloud?.ConnectOtherRoom(json)
                }
                // The right view takes half the screen width, placed 78 dp from the top at the
                // right edge. Example: a 1080 px wide screen gives a 540 px view.
                val right = ScreenUtil.getScreenWidth(activity?.applicationContext) / 2
                val top = ScreenUtil.dp2px(activity?.applicationContext, 78f)
                renderLayout.onFullScreenToggle(false)
                val params =
                    renderPkRight.layoutParams as RelativeLayout.LayoutParams
                params.topMargin = top
                params.width = right
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

                renderPkRight.layoutParams = params
                // The opponent's seat is dropped first, so the stream renders only into
                // renderPkRight.
                if (renderLayout.findViewByUserId(pkUserId) != null) {
                    stopRemoteView(pkUserId)
                }
                trtcCloud?.setRemoteViewFillMode(pkUserId, TRTCCloudDef.TRTC_VIDEO_FILL_MODE_FILL)
                trtcCloud?.startRemoteView(pkUserId, renderPkRight)
                rootView.background = activity?.applicationContext?.getDrawable(R.drawable.icon_live_room_pk_bg)
            }

        }
    }

    private fun switchRole(roleType: Int?) {
        // A null role does nothing. The role is cached before the SDK call because onSwitchRole
        // reads it. Roles 2 and 3 map to anchor and 4 to audience. Any other value is cached but
        // changes nothing in the SDK.
        roleType ?: return
        LiveUserInfoCache.liveParam?.roleType = roleType
        when (roleType) {
            2 -> {
                trtcCloud?.switchRole(TRTCCloudDef.TRTCRoleAnchor)
                trtcParams?.role = TRTCCloudDef.TRTCRoleAnchor
            }

            3 -> {
                trtcCloud?.switchRole(TRTCCloudDef.TRTCRoleAnchor)
                trtcParams?.role = TRTCCloudDef.TRTCRoleAnchor
            }

            4 -> {//观众
                trtcCloud?.switchRole(TRTCCloudDef.TRTCRoleAudience)
                trtcParams?.role = TRTCCloudDef.TRTCRoleAudience
            }
        }
    }

    private fun setLocalPreview(enable: Boolean) {
        // When enabling, the user's own seat is made to match the cached role type, and a seat of
        // another type is replaced. Camera preview starts only for roles 1 and 2, while local
        // audio starts for every role. When disabling, preview and audio stop, the mic is muted
        // and the seat is removed.
        if (enable) {
            var renderView = renderLayout.findViewByUserId(trtcParams?.userId)
            if (renderView == null || renderView.roleType != LiveUserInfoCache.liveParam?.roleType) {
                renderLayout.removeUser(renderView?.userId)
                renderView = renderLayout.addRenderView(
                    trtcParams?.userId,
                    LiveUserInfoCache.liveParam?.roleType
                )
            }
            callBack?.showUserInfo?.invoke("${trtcParams?.userId}")
            renderLayout.refreshViews()

            val view = renderView?.videoView
            if (view != null) {
                val roleType = LiveUserInfoCache.liveParam?.roleType
                if (roleType == 1 || roleType == 2) {
                    trtcCloud?.startLocalPreview(true, view)
                }
                if (roleType == 2) {
                    // 延迟 1 秒再开启本地音频
                    Observable.timer(1000, TimeUnit.MILLISECONDS)
                        .subscribe(object : Observer<Long>{
                            override fun onComplete() {
                            }

                            override fun onError(e: Throwable) {
                            }

                            override fun onNext(t: Long) {
                                trtcCloud?.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC)
                                trtcCloud?.muteLocalAudio(false)
                            }

                            override fun onSubscribe(d: Disposable) {
                                // The timer's Disposable goes to BaseViewModel's addSubscribe.
                                addSubscribe(d)
                            }
                        })
                }else{
                    trtcCloud?.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC)
                    trtcCloud?.muteLocalAudio(false)
                }
            } else {
                // Reached when addRenderView returned no seat or the seat had no video view.
                LogUtil.debug(logTag, ",无法找到一个空闲的 View 进行预览，本地预览失败")
            }
        } else {
            trtcCloud?.stopLocalPreview()
            trtcCloud?.stopLocalAudio()
            trtcCloud?.muteLocalAudio(true)
            renderLayout.removeUser(trtcParams?.userId)
            renderLayout.refreshViews()
        }
    }

}
