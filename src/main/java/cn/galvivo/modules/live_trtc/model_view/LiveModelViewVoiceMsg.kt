/*
 * Records a voice clip while the user long-presses a touch area, sends the whole clip to a cloud
 * speech recognizer, and passes the audio, recognized text and duration to onAudioCallback. A
 * state value moves from idle to recording to waiting and back to idle. Touch events, delayed
 * handler messages and recognizer callbacks drive these changes, and showViewByState redraws the
 * icons and hint layout from that state each time. onCreate loads a recognizer token, cached in
 * preferences, and creates the client, so it must run before any recording starts. The class also
 * uploads clips as AAC and downloads, caches and plays clips by URL, and onDestroy releases
 * recorder, recognizer, encoder and playback.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.media.AudioRecord
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import app.im.chat.MediaPlayerUtil
import analytics2.StatUtil
import app.base.mvp.BaseViewModel
import util.GlobalContext
import app.config.AppConfig
import app.ktv.KtvApi
import api.ApiClient

import cn.galvivo.R
import cn.galvivo.bean.UploadFile
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.util.WorksDataManager
import cn.galvivo.modules.main.ui.activity.BindPhoneActivity
import cn.galvivo.modules.song_room.model.bean.SpeechRecogResult
import cn.galvivo.modules.song_room.model.bean.SpeechRecogToken
import cn.galvivo.upload.CloudAdapter
import cn.galvivo.net.ServerHandler
import cn.galvivo.permission.PermissionHelper
import cn.galvivo.permission.bean.PermissionBean
import cn.galvivo.util.AppUtil
import cn.galvivo.util.DialogUtils
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.SvgaUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.AppContextProvider
import cn.galvivo.util.AppInfoUtil
import cn.galvivo.utilcode.util.DensityUtils
import cn.galvivo.utilcode.util.FileIOUtils
import cn.galvivo.utilcode.util.KeyboardHeightHelper
import cn.galvivo.utilcode.util.PermissionUtils
import cn.galvivo.utilcode.util.PreferenceUtils
import cn.galvivo.utilcode.util.ThreadUtils2

import com.alibaba.idst.util.NlsClient
import com.alibaba.idst.util.SpeechRecognizer
import com.alibaba.idst.util.SpeechRecognizerCallback
import com.opensource.svgaplayer.SVGAImageView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import json.JsonUtil
import permissions.PermissionConstants

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import okhttp3.ResponseBody

import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.ArrayList

/**
 * The host passes in the activity and the root view holding the widgets, plus a click callback, a
 * result callback taking audio, text and whole seconds, and a callback told when playback shows or
 * hides.
 */
class LiveModelViewVoiceMsg(
    private val activity: Activity?,
    private val rootView: View?,
    private val onClickCallback: (() -> Unit)?,
    private val onAudioCallback: ((audio: ByteArray, text: String, duration: Int) -> Unit)?,
    private val onVisibilityCallback: ((isVisible: Boolean) -> Unit)?
) : BaseViewModel() {

    /**
     * startSpeechToText fills audio and speechRecognizer, and handleRecognizeSuccess reads audio
     * back when the recognizer returns text.
     */
    data class VoiceDataModel(
        var text: String = "",
        var duration: Int = 0,
        var audio: ByteArray? = null,
        var speechRecognizer: SpeechRecognizer? = null
    )

    val TAG = LiveModelViewVoiceMsg::class.java.simpleName


    /**
     * 语音弹幕相关
     */
    private var clickArea: View? = null     //点击区域
    private var touchArea: View? = null     //长按区域
    private var loadingIcon: ImageView? = null
    private var recordIcon: ImageView? = null
    private var idleIcon: ImageView? = null
    private var rotateAnimation: RotateAnimation? = null
    private var layoutVoiceMsg: View? = null
    private var svgaView: SVGAImageView? = null
    private var slideBackIcon: ImageView? = null
    private var hintText: TextView? = null

    private var svgaLoaded = false
    private var audioSaver: WorksDataManager? = null
    /**
     * Whether the last touch fell inside the 24dp square that onTouchInBarrage checks. It picks
     * the hint shown while recording and whether a recognized result is delivered.
     */
    private var touchInBarrage = true

    //0闲置状态,1录音状态,2识别中状态
    private val STATE_IDLE = 0
    private val STATE_RECORDING = 1
    private val STATE_WAITING = 2
    /**
     * Only the main thread writes this: touch handling, delayed runnables on the UI thread and
     * mHandler all run there.
     */
    private var voiceState: Int = STATE_IDLE
    private val MSG_RECOGNIZE_FAIL = 2
    private val MSG_TIMEOUT = 3
    private val MSG_STOP_RECORD = 4

    private val tokenCacheKey = "ktv_recog_token"
    private val appKey = "YOUR_NLS_APP_KEY"

    private var token: String? = null
    private var expireTime: Long = 0
    /**
     * Comes from the token's limit. It sets both the longest recording and the recognition
     * timeout, in seconds.
     */
    private var maxSeconds: Int = 0     //最大识别时长

    private var nlsClient: NlsClient? = null
    private var speechRecognizer: SpeechRecognizer? = null
    private var recordTask: AudioRecordTask? = null
    /**
     * Set when a long press schedules recording and cleared on finger up or cancel, so a press
     * released within 500 ms never starts the recorder.
     */
    private var startPending = false
    /**
     * Stays 0, so recognizer completion messages use what 0, which differs from the other three
     * codes.
     */
    private var recognizeSuccessWhat: Int = 0
    private var voiceData: LiveModelViewVoiceMsg.VoiceDataModel? = null
    var currentText: String? = ""

    /**
     * Recognizer callbacks and delayed timers end up here on the main looper. Every message is
     * dropped once the activity is no longer alive.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (!ActivityUtils.isActivityAlive(activity)) return
            when (msg.what) {
                recognizeSuccessWhat -> {
                    voiceState = STATE_IDLE
                    // A payload with no result text, or JSON that parses to null, is handled as a
                    // failure. So the !! below only runs when text is present.
                    val speechRecogResult = JsonUtil.fromJson(msg.obj as String, SpeechRecogResult::class.java)
                    val text = speechRecogResult?.payload?.result
                    if (TextUtils.isEmpty(text)) {
                        handleRecognizeFail()
                    } else {
                        handleRecognizeSuccess(speechRecogResult!!.payload.result, speechRecogResult.payload.duration)
                    }
                }
                MSG_RECOGNIZE_FAIL -> {
                    voiceState = STATE_IDLE
                    handleRecognizeFail()
                    val errCode = msg.arg1
                    // Only this one error code triggers a token refresh. Passing false skips the
                    // preference cache, and the in-memory expiry is cleared so that a new token is
                    // fetched.
                    if (errCode == 40000001) {
                        expireTime = 0L
                        getTokenData(false) {
                            ToastUtils2.showShortToast("请重试")
                        }
                    }
                    LogUtil.log(TAG, "recognizeFail: $errCode")
                }
                MSG_TIMEOUT -> {
                    // Timeout messages are never removed. Checking the state makes a stale timeout
                    // from an earlier round do nothing once the state has moved on.
                    if (voiceState == STATE_WAITING) {
                        completeRecognize()
                    }
                }
                MSG_STOP_RECORD -> {
                    if (voiceState == STATE_RECORDING) {
                        completeSpeech()
                    }
                }
                else -> {
                }
            }
        }
    }


    /**
     * Loads the token first. The NlsClient made here is what initTranscriber later builds
     * recognizers from. The lifecycle callback registered here is unregistered in onDestroy.
     */
    override fun onCreate() {
        super.onCreate()
        LogUtil.log(TAG, "onCreate")
        getTokenData()
        nlsClient = NlsClient()
        AppInfoUtil.register(lifecycleCallback)
    }

    override fun initView() {
        super.initView()
        LogUtil.log(TAG, "initView")
        // Taps on the click area go to the host callback, while the touch area handles the
        // long-press recording gesture.
        clickArea = rootView?.findViewById(R.id.liveBarrageVoice_view_clickArea)
        clickArea?.isClickable = true
        clickArea?.setOnClickListener {
            onClickView(it)
        }
        touchArea = rootView?.findViewById(R.id.liveBarrageVoice_view_touchArea)
        touchArea?.isClickable = true
        loadingIcon = rootView?.findViewById(R.id.liveBarrageVoice_iv_loading)
        recordIcon = rootView?.findViewById(R.id.liveBarrageVoice_iv_record)
        idleIcon = rootView?.findViewById(R.id.liveBarrageVoice_iv_idle)
        val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
            override fun onLongPress(event: MotionEvent) {
                // Role types 2 and 3 block recording with a toast. Otherwise a long press starts
                // only from idle, so pressing again while recording or waiting does nothing.
                val isOnCall = LiveUserInfoCache.liveParam?.roleType == 3 || LiveUserInfoCache.liveParam?.roleType == 2
                if (isOnCall) {
                    ToastUtils2.showShortToast("您当前正在连麦，不能使用语音弹幕")
                } else if (voiceState == STATE_IDLE) {
                    startSpeech()
                    val map = mutableMapOf<String, String>()
                    map["current_user_id"] = ServerHandler.getCurrentUserId().toString()
                    map["room_id"] = LiveUserInfoCache.liveParam?.room_id.toString()
                    StatUtil.onEvent(65004001, map)
                }
                super.onLongPress(event)
            }

        }
        val gestureDetector = GestureDetector(activity, gestureListener)
        // Every touch event goes first to the gesture detector, which is what spots the long
        // press, and then to onTouchArea.
        touchArea?.setOnTouchListener { _, event ->
            onTouchArea(gestureDetector, event)
        }
        layoutVoiceMsg = rootView?.findViewById(R.id.liveBarrageVoice_layout_voiceMsg)
        svgaView = rootView?.findViewById(R.id.liveBarrageVoice_svgaImg_recording)
        slideBackIcon = rootView?.findViewById(R.id.liveBarrageVoice_iv_slideBack)
        hintText = rootView?.findViewById(R.id.liveBarrageVoice_tv_hint)
        showViewByState()
    }

    /**
     * 获取语音识别Token
     * @param callback 获取Token后执行
     */
    @Synchronized
    private fun getTokenData(checkLocal: Boolean = true, callback: (() -> Unit)? = null) {
        // Reads the cached token JSON first when checkLocal is true. Only if that token is missing
        // or expired does it ask the server, then save the reply back to preferences. A failed
        // request is only logged, so the callback still runs and token may stay empty. onNext runs
        // the callback after the map block completes, on the scheduler that ioToMainTransformer
        // sets.
        LogUtil.log(TAG, "getTokenData")
        if (!ActivityUtils.isActivityAlive(activity)) return
        Observable.just(0)
            .map {
                if (checkLocal) {
                    JsonUtil.parseJson(PreferenceUtils.getInstance().getString(tokenCacheKey, ""), SpeechRecogToken::class.java).let {
                        token = it?.token
                        expireTime = it?.expire ?: 0L
                        maxSeconds = it?.limit ?: 0
                    }
                }
                if (!isTokenValid()) {
                    try {
                        val speechToken = KtvApi.getSpeechToken()
                        speechToken.let {
                            token = it?.token
                            expireTime = it?.expire ?: 0L
                            maxSeconds = it?.limit ?: 0
                            PreferenceUtils.getInstance().put(tokenCacheKey, JsonUtil.toJson(it))
                        }
                    } catch (e: Exception) {
                        LogUtil.error(e)
                    }
                }
                LogUtil.log(TAG, "getTokenData,hasToken=${!TextUtils.isEmpty(token)},mExpire=$expireTime,mLimit=$maxSeconds")
                it
            }
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<Int> {
                override fun onComplete() {}
                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                override fun onNext(it: Int) {
                    callback?.invoke()
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    /**
     * 初始化语音识别功能
     */
    fun initTranscriber() {
        // Builds a new recognizer each call, replacing the previous one, with the current token
        // and app key, and with intermediate results turned off. Completion and failure callbacks
        // only post messages to mHandler, so the results are handled on the main looper. The other
        // three callbacks only log.
        if (!ActivityUtils.isActivityAlive(activity)) return
        LogUtil.log(TAG, "initTranscriber")
        val callback: SpeechRecognizerCallback = object : SpeechRecognizerCallback {
            override fun onRecognizedCompleted(msg: String, code: Int) {
                LogUtil.log(TAG, "OnRecognizedCompleted " + msg + ": " + code)
                val message = mHandler.obtainMessage()
                message.what = recognizeSuccessWhat
                message.obj = msg
                mHandler.sendMessage(message)
            }

            override fun onTaskFailed(msg: String, code: Int) {
                LogUtil.log(TAG, "OnTaskFailed: $msg: $code")
                val message = mHandler.obtainMessage()
                message.what = MSG_RECOGNIZE_FAIL
                message.arg1 = code
                mHandler.sendMessage(message)
            }

            override fun onChannelClosed(msg: String, code: Int) {
                LogUtil.log(TAG, "OnChannelClosed " + msg + ": " + code)
            }

            override fun onRecognizedResultChanged(msg: String, code: Int) {
                LogUtil.log(TAG, "OnRecognizedResultChanged " + msg + ": " + code)
            }

            override fun onRecognizedStarted(msg: String, code: Int) {
                LogUtil.log(TAG, "OnRecognizedStarted " + msg + ": " + code)
            }
        }
        speechRecognizer = nlsClient?.createRecognizerRequest(callback)
        speechRecognizer?.setToken(token)
        speechRecognizer?.setAppkey(appKey)
        speechRecognizer?.enableIntermediateResult(false)
    }

    /**
     * Sends the tap to the host callback and reports it to the auto-track helper.
     */
    private fun onClickView(view: View?) {
        if (onClickCallback != null) {
            onClickCallback.invoke()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Returns true for every event, so the view keeps receiving MOVE and UP after the press
     * begins. MOVE while recording redraws the hint, since the finger may have left the square. UP
     * or CANCEL cancels a pending start and, if recording, finishes the clip.
     */
    private fun onTouchArea(gestureDetector: GestureDetector, event: MotionEvent): Boolean {
        LogUtil.log(TAG, "liveBarrageVoice,onTouchEvent,eventX=${event.x},eventY=${event.y}")
        gestureDetector.onTouchEvent(event)
        onTouchInBarrage(event)
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                if (voiceState == STATE_RECORDING) {
                    showViewByState()
                }
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                startPending = false
                if (voiceState == STATE_RECORDING) {
                    completeSpeech()
                }
                showViewByState()
            }
        }
        return true
    }

    /**
     * Tests the touch point in the touch area's own coordinates. For example, at 3 px per dp the
     * square is 72 px, so (80, 10) is outside, which shows the cancel hint and later suppresses
     * sending.
     */
    private fun onTouchInBarrage(event: MotionEvent) {
        LogUtil.log(TAG, "onTouchInBarrage,event=$event")
        val left = 0f
        val right = DensityUtils.dp2px(24f)
        val top = 0f
        val bottom = DensityUtils.dp2px(24f)
        val eventX = event.x
        val eventY = event.y
        touchInBarrage = left <= eventX && eventX <= right && top <= eventY && eventY <= bottom
    }

    /**
     * Waits 100 ms on the UI thread, then stops the recorder. stopRecord calls onRecorded at once,
     * which either sets idle for empty audio or starts recognition.
     */
    private fun completeSpeech() {
        LogUtil.log(TAG, "completeSpeech")
        ThreadUtils2.runOnUiThreadDelayed(Runnable {
            if (ActivityUtils.isActivityAlive(activity)) {
                recordTask?.stopRecord()
                recordTask?.cancel(true)
                recordTask = null
                // This is set after stopRecord. When the recorded audio is empty, onRecorded has
                // already set IDLE, and that state is kept.
                if (voiceState != STATE_IDLE) {
                    voiceState = STATE_WAITING
                }
                ThreadUtils2.runOnUiThread {
                    showViewByState()
                }
            }
        }, 100)
    }

    /**
     * Called only by the waiting-state timeout. It stops the recognizer and redraws, and it leaves
     * the state unchanged.
     */
    private fun completeRecognize() {
        LogUtil.log(TAG, "completeRecognize")
        if (!ActivityUtils.isActivityAlive(activity)) return
        speechRecognizer?.stop()
        ThreadUtils2.runOnUiThread {
            showViewByState()
        }
    }

    /**
     * 开始语音识别
     */
    private fun startSpeech() {
        // With the microphone permission granted it schedules recording and plays the press
        // feedback. Without it, it only requests the permission and asks the user to long-press
        // again. Either way any audio that is playing is stopped.
        LogUtil.log(TAG, "startSpeech")
        if (!ActivityUtils.isActivityAlive(activity)) return
        val permissions = PermissionConstants.getPermissions("MICROPHONE")
        if (PermissionUtils.isGranted(*permissions)) {
            startSpeechAfterPermission()
            showStartRecordAnimationAndVibrate()
        } else {
            checkPermission {
                ToastUtils2.showShortToast("申请录音权限成功,请长按开始")
            }
        }
        stopPlaybackAudio()
    }

    /**
     * When the permission is denied, a dialog sends the user to settings, and nothing is recorded.
     */
    private fun checkPermission(b: (() -> Unit)?) {
        LogUtil.log(TAG, "checkoutPermission")
        if (!ActivityUtils.isActivityAlive(activity)) return
        val mediaResource = PermissionBean(
            "MICROPHONE", GlobalContext.getGlobalContext().getString(R.string.permission_tip_title_microphone),
            GlobalContext.getGlobalContext().getString(R.string.permission_tip_content_microphone)
        )
        PermissionHelper.request(activity!!, listOf(mediaResource).toMutableList(), object : PermissionHelper.PermissionCallback {
            override fun onGranted(granted: MutableList<String>) {
                LogUtil.log(TAG, "checkoutPermission,onGranted")
                b?.invoke()
            }

            override fun onDenied(deniedForever: List<String>, denied: List<String>) {
                LogUtil.log(TAG, "checkoutPermission,onDenied")
                DialogUtils.showMessageDialog(
                    activity,
                    "请在设置中打开录音权限"
                )
            }
        })
    }

    /**
     * A room that needs a bound phone opens the binding screen instead of recording. Otherwise
     * recording begins 500 ms after the long press, unless the finger lifts first and clears
     * startPending.
     */
    private fun startSpeechAfterPermission() {
        val roomInfo = LiveUserInfoCache.roomInfo
        val needBindPhone = roomInfo?.need_bind_phone ?: false
        if (needBindPhone) {
            BindPhoneActivity.showActivity(activity, "live", false)
        } else {
            startPending = true
            ThreadUtils2.runOnUiThreadDelayed(Runnable {
                if (!startPending) return@Runnable
                startPending = false
                if (recordTask == null) {
                    // The callback runs on the thread that calls stopRecord. An empty or null clip
                    // returns to idle with a toast, and any other clip goes to recognition.
                    recordTask = AudioRecordTask { audio: ByteArray? ->
                        if (audio == null || audio.isEmpty()) {
                            voiceState = STATE_IDLE
                            showViewByState()
                            ToastUtils2.showShortToast("未识别到语音文本")
                        } else {
                            startSpeechToText(audio)
                        }
                    }
                }
                recordTask?.execute()
                voiceState = STATE_RECORDING
                mHandler.removeMessages(MSG_STOP_RECORD)
                // Caps the recording at maxSeconds, for example 60 gives a 60000 ms delay. If
                // maxSeconds is still 0, the stop message is due at once.
                mHandler.sendEmptyMessageDelayed(MSG_STOP_RECORD, maxSeconds * 1000L)
                showViewByState()
            }, 500)
        }
    }


    /**
     * Sends the whole recorded clip in one call between start and stop, then waits for the
     * completion or failure callback. It also arms a timeout of maxSeconds and keeps the clip in
     * voiceData, so a later success can hand it on.
     */
    private fun startSpeechToText(audio: ByteArray) {
        if (!ActivityUtils.isActivityAlive(activity)) return
        LogUtil.log(TAG, "startSpeechToText")
        initTranscriber()
        val code = speechRecognizer?.start()
        LogUtil.log(TAG, "startSpeechToText,speechRecognizer?.start(),code=$code")
        speechRecognizer?.sendAudio(audio, audio.size)
        speechRecognizer?.stop()
        voiceState = STATE_WAITING
        mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, maxSeconds * 1000L)
        showViewByState()
        voiceData = VoiceDataModel(speechRecognizer = speechRecognizer).apply {
            this.audio = audio
        }
    }


    /**
     * Shows a ring that scales the inner view from 1.0 to 1.8 times over 500 ms. Both views are
     * hidden again after 500 ms, or at once if the animator throws. Then it vibrates.
     */
    private fun showStartRecordAnimationAndVibrate() {
        LogUtil.log(TAG, "showStartRecordAnimationAndVibrate")
        val animationView = rootView?.findViewById<View>(R.id.liveBarrageVoice_view_animation)
        val innerView = rootView?.findViewById<View>(R.id.liveBarrageVoice_view_inner)
        animationView?.visibility = View.VISIBLE
        innerView?.visibility = View.VISIBLE
        try {
            val pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.8f)
            val pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.8f)
            val objectAnimator = ObjectAnimator.ofPropertyValuesHolder(innerView, pvhScaleX, pvhScaleY)
            objectAnimator.duration = 500
            objectAnimator.start()
        } catch (e: Exception) {
            LogUtil.error(e)
            animationView?.visibility = View.GONE
            innerView?.visibility = View.GONE
        }
        ThreadUtils2.runOnUiThreadDelayed({
            animationView?.visibility = View.GONE
            innerView?.visibility = View.GONE
        }, 500)
        KeyboardHeightHelper.vibrate(100)
    }

    /**
     * 停止播放音频
     */
    private fun stopPlaybackAudio() {
        // Stops the shared player and tells the host that playback is hidden. Starting a
        // recording, going to the background and destroy all call it.
        LogUtil.log(TAG, "stopPlayAudioMsg")
        MediaPlayerUtil.getInstance().stop()
        onVisibilityCallback?.invoke(false)
    }

    /**
     * 请求上传音频
     */
    fun uploadAudio(audio: ByteArray, c: ((desc: String?) -> Unit)?) {
        // Writes the raw bytes to a .pcm file under storageRoot/tmp/<deviceId>/ with a random
        // name. Only if that write succeeds does it encode an .aac file next to it, releasing any
        // earlier encoder first. Upload runs only when the .aac file exists.
        LogUtil.log(TAG, "uploadAudio")
        var desc = ""
        Observable.just(0)
            .map {
                try {
                    // Each file gets its own UUID, so the PCM and AAC names differ.
                    val pcmFilePath = "tmp/${AppConfig.deviceId}/${AppUtil.getUUID()}.pcm"
                    val pcmFile = File(AppConfig.storageRoot + pcmFilePath)
                    val pcmResult = FileIOUtils.writeFileFromBytes(
                        pcmFile, audio
                    )
                    LogUtil.log(TAG, "uploadAudio,pcmFilePath=" + pcmFile.path)

                    val aacFileName = "tmp/${AppConfig.deviceId}/${AppUtil.getUUID()}.aac"
                    val aacFilePath = "${AppConfig.storageRoot}${aacFileName}"
                    if (pcmResult) {
                        audioSaver?.release()
                        audioSaver = WorksDataManager(aacFilePath)
                        audioSaver?.encode(pcmFile)
                    }

                    val aacResult = File(aacFilePath).exists()
                    LogUtil.log(TAG, "uploadAudio,aacFilePath=$aacFilePath")

                    currentText = ""
                    val aacUploadFile = UploadFile()
                    if (aacResult) {
                        // The upload gets the path relative to storageRoot, not the full path used
                        // for encoding.
                        aacUploadFile.path = aacFileName
                        val uploadComplete = ArrayList<UploadFile>()
                        uploadComplete.add(aacUploadFile)
                        CloudAdapter.INSTANCE.getSignAndUpload(uploadComplete, "qcloud", "live_audio", object : CloudAdapter.UploadCallback {
                            override fun onStart() {

                            }

                            override fun onProgress(progress: Int) {

                            }

                            override fun onUploaded(success: Boolean, file: UploadFile) {
                                // currentText was reset to "" above and takes the storage value
                                // whatever the upload result. desc is set only on success.
                                currentText = file.storage

                                if (success) {
                                    desc = aacUploadFile.serverPath
                                }
                            }

                            override fun onFail(msg: String?) {
                            }

                        })
                    }
                } catch (e: Exception) {
                    LogUtil.error(e)
                }
                // The map emits whatever desc holds when this block ends. An exception anywhere
                // above is logged, and the current desc is emitted.
                desc
            }
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<String> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                override fun onNext(t: String) {
                    c?.invoke(t)
                }

                override fun onError(e: Throwable) {
                    // A stream error reaches the caller as null, not as an empty string.
                    c?.invoke(null)
                }

            })
    }

    /**
     * expireTime is in seconds and compared with the current second. A token expiring in the
     * current second still counts as valid, and an empty token never does.
     */
    private fun isTokenValid(): Boolean {
        return (expireTime >= System.currentTimeMillis() / 1000) && !TextUtils.isEmpty(token)
    }

    /**
     * Stops the AudioRecord directly instead of calling stopRecord, so onRecorded never fires
     * during teardown. cancel(true) then ends the read loop through isCancelled.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtil.log(TAG, "onDestroy")
        rotateAnimation?.cancel()
        rotateAnimation = null
        loadingIcon?.clearAnimation()
        svgaView?.stopAnimation()
        recordTask?.getAudioRecord()?.stop()
        recordTask?.cancel(true)
        recordTask = null
        speechRecognizer?.stop()
        nlsClient?.release()
        voiceData = null
        stopPlaybackAudio()
        audioSaver?.release()
        audioSaver = null
        KeyboardHeightHelper.cancel()
        AppInfoUtil.unregister(lifecycleCallback)
    }

    /**
     * The cache name is the MD5 of the URL plus .aac under storageRoot/audio/, so the same URL is
     * downloaded only once. A miss downloads and writes the file and emits "" if the write fails.
     * An empty or missing path, or any error, runs the callback at once without playing. Otherwise
     * the callback runs when playback stops.
     */
    fun checkDownLoadAndPlayAudio(audioUrl: String, callback: (() -> Unit)?) {
        LogUtil.log(TAG, "checkDownLoadAndPlayAudio,audioUrl=$audioUrl")
        Observable.just(0)
            .flatMap {
                val folder = "${AppConfig.storageRoot}audio/"
                val fileName = "${md5Hex(audioUrl)}.aac"
                val filePath = folder + fileName
                val target = File(filePath)
                if (target.exists()) {
                    Observable.just(filePath)
                } else {
                    val result = ApiClient.getInstance().getApiService().downloadFileRx(audioUrl)
                        .map { responseBody: ResponseBody ->
                            val result = FileIOUtils.writeFileFromStream(File(filePath), responseBody.byteStream())
                            if (result) {
                                filePath
                            } else {
                                ""
                            }
                        }
                    result
                }
            }
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<String> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                override fun onNext(filePath: String) {
                    LogUtil.log(TAG, "checkDownLoadAndPlayAudio,audioUrl=$audioUrl,filePath=$filePath")
                    val file = File(filePath)
                    if (file.exists()) {
                        playAudioFile(file, callback)
                    } else {
                        callback?.invoke()
                    }
                }

                override fun onError(e: Throwable) {
                    callback?.invoke()
                }

            })
    }

    /**
     * Tells the host playback is visible, and the stop listener later runs the caller's callback
     * and hides it again.
     */
    private fun playAudioFile(file: File, function: (() -> Unit)?) {
        LogUtil.log(TAG, "playAudio,file.path=${file.path}")
        MediaPlayerUtil.getInstance().play(FileInputStream(file))
        MediaPlayerUtil.getInstance().setStopListener {
            runPlaybackDone(function)
        }//播放完成时回调
        onVisibilityCallback?.invoke(true)
    }

    private fun runPlaybackDone(function: (() -> Unit)?) {
        function?.invoke()
        onVisibilityCallback?.invoke(false)
    }

    /**
     * 录音任务
     */
    class AudioRecordTask(private val onRecorded: ((ByteArray?) -> Unit)?) : AsyncTask<Unit, Unit, Unit>() {
        /**
         * The read loop runs in doInBackground, while stopRecord is called from the UI thread.
         * audioData is shared between the two, so every access to it is synchronized.
         */
        private val TAG = AudioRecordTask::class.java.simpleName
        private var audioRecord: AudioRecord? = null
        private var isRecording = false
        private val audioData = ArrayList<Byte>()
        private val SAMPLE_RATE = 16000
        private val BUFFER_SIZE = 640
        private var audioBuffer: ByteBuffer? = null

        override fun doInBackground(vararg p0: Unit?) {
            recordAudio()
        }

        /**
         * Reads chunks of up to BUFFER_SIZE bytes into a direct buffer and appends the first count
         * bytes of each read to audioData. The loop ends when stopRecord clears isRecording or the
         * task is cancelled, and then releases the recorder. A recorder that fails to initialize
         * goes through stopRecord right away, which reports a null clip.
         */
        private fun recordAudio() {
            LogUtil.log(TAG, "Init audio recorder")
            val bufferSizeInBytes = AudioRecord.getMinBufferSize(//系统要求的最小缓冲区数据大小
                SAMPLE_RATE,
//                通道配置
                16,
//                音频编码
                2
            )
            audioRecord = AudioRecord(
//                音频源
                0,
//                采样率  每秒音频采样的数量
                SAMPLE_RATE,
//                通道数
                16,
//                可选的音频编码 PCM 脉冲编码调制
                2,
//                缓冲区大小
                bufferSizeInBytes * 2
            )
            // This exit is why onRecorded can get null even though recording was asked for.
            if (audioRecord?.state == AudioRecord.STATE_UNINITIALIZED) {
                stopRecord()
                return
            }
            audioRecord?.startRecording()
            isRecording = true
            audioData.clear()
            audioBuffer = ByteBuffer.allocateDirect(BUFFER_SIZE)
            while (isRecording && !isCancelled) {
                audioBuffer?.let { buffer ->
                    buffer.clear()
                    val count = audioRecord?.read(buffer, BUFFER_SIZE)
                    val dst = ByteArray(BUFFER_SIZE)
                    buffer.get(dst, 0, BUFFER_SIZE)
                    // Bytes from a read that finishes after stopRecord are dropped, because
                    // isRecording is checked again here.
                    if (count != null && count > 0 && isRecording) {
                        synchronized(audioData) {
                            for (i in 0 until count) {
                                audioData.add(dst[i])
                            }
                        }
                    }
                    if (count != null && count >= 0 && count <= buffer.limit()) {
                        buffer.position(count)
                    }
                    buffer.flip()
                }
            }
            audioRecord?.release()
            audioRecord = null
        }

        fun getAudioRecord(): AudioRecord? {
            return audioRecord
        }

        /**
         * Copies the collected bytes into one array and passes it to onRecorded, or passes null
         * when nothing was recorded, all on the caller's thread. It clears the buffer for the next
         * use and clears isRecording so the background loop exits.
         */
        fun stopRecord() {
            LogUtil.log(TAG, "stopRecord")
            audioRecord?.stop()
            synchronized(audioData) {
                if (audioData.isNotEmpty()) {
                    val dst = ByteArray(audioData.size).also {
                        audioData.forEachIndexed { index, byte ->
                            it[index] = byte
                        }
                    }
                    onRecorded?.invoke(dst)
                } else {
                    onRecorded?.invoke(null)
                }
                audioData.clear()
            }
            try {
                audioBuffer?.reset()
            } catch (e: Exception) {
                LogUtil.error(e)
            }
            audioBuffer = null
            isRecording = false
        }
    }

    /**
     * 更改录音图标的状态
     */
    private fun showVoiceImageState(state: Int) {
        // Idle and recording show their own icon and cancel the spinner. Waiting shows the loading
        // icon with an endless 800 ms linear rotation. The animation is created once and reused
        // until a non-waiting state cancels and clears it.
        LogUtil.log(TAG, "showLiveBarrageVoiceImageState,state=$state")
        when (state) {
            STATE_IDLE -> {
                loadingIcon?.visibility = View.GONE
                recordIcon?.visibility = View.GONE
                idleIcon?.visibility = View.VISIBLE

                rotateAnimation?.cancel()
                rotateAnimation = null
                loadingIcon?.clearAnimation()
            }
            STATE_RECORDING -> {
                loadingIcon?.visibility = View.GONE
                recordIcon?.visibility = View.VISIBLE
                idleIcon?.visibility = View.GONE

                rotateAnimation?.cancel()
                rotateAnimation = null
                loadingIcon?.clearAnimation()
            }
            STATE_WAITING -> {
                loadingIcon?.visibility = View.VISIBLE
                recordIcon?.visibility = View.GONE
                idleIcon?.visibility = View.GONE

                if (rotateAnimation == null) {
                    rotateAnimation = RotateAnimation(
                        0f, 360f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f
                    )
                    rotateAnimation?.duration = 800
                    rotateAnimation?.interpolator = LinearInterpolator()//不停顿
                    rotateAnimation?.repeatMode = RotateAnimation.RESTART
                    rotateAnimation?.repeatCount = RotateAnimation.INFINITE
                }
                loadingIcon?.startAnimation(rotateAnimation)
            }
        }
    }

    /**
     * 根据当前的状态，更改UI
     */
    private fun showViewByState() {
        // The recording layout is shown only while recording, and its hint depends on
        // touchInBarrage. Idle and waiting both hide it.
        LogUtil.log(TAG, "showViewByState,liveBarrageVoiceImageState=$voiceState")
        showVoiceImageState(voiceState)
        when (voiceState) {
            STATE_IDLE -> {
                showLayoutVoiceMsg(false, true)
            }
            STATE_RECORDING -> {
                showLayoutVoiceMsg(true, this.touchInBarrage)
            }
            STATE_WAITING -> {
                showLayoutVoiceMsg(false, true)
            }
            else -> {

            }
        }
    }

    /**
     * 展示语音弹幕状态
     */
    private fun showLayoutVoiceMsg(show: Boolean, touchIn: Boolean) {
        // The SVGA asset is loaded only on the first show, guarded by svgaLoaded. Later shows only
        // resume it, and hiding pauses it rather than stopping it.
        LogUtil.log(TAG, "showLayoutVoiceMsg,show=$show,touchIn=$touchIn")
        if (show) {
            layoutVoiceMsg?.visibility = View.VISIBLE
            if (!svgaLoaded) {
                svgaLoaded = true
                SvgaUtil.showAssetSvgaFile("live_650_voice_msg.svga", svgaView)
            }
            if (svgaView?.isAnimating != true) {
                svgaView?.startAnimation()
            }

            if (touchIn) {
                svgaView?.visibility = View.VISIBLE
                slideBackIcon?.visibility = View.GONE
                hintText?.text = "手指松开发送 手指上滑取消"
            } else {
                svgaView?.visibility = View.GONE
                slideBackIcon?.visibility = View.VISIBLE
                hintText?.text = "松开取消发送 滑回继续录入"
            }
        } else {
            layoutVoiceMsg?.visibility = View.GONE
            if (svgaView?.isAnimating == true) {
                svgaView?.pauseAnimation()
            }
        }
    }

    /**
     * The clip is delivered only if the finger was last inside the square. The duration is divided
     * by 1000 with integer division, so 3500 becomes 3. voiceData is cleared only when delivered.
     */
    private fun handleRecognizeSuccess(text: String, duration: Int) {
        LogUtil.log(TAG, "onRecognizeSuccess,text=$text,isTouchInBarrageLayout=$touchInBarrage")
        if (!ActivityUtils.isActivityAlive(activity)) return
        ThreadUtils2.runOnUiThread {
            if (touchInBarrage) {
                voiceData?.audio?.let {
                    onAudioCallback?.invoke(it, text, duration / 1000)
                }
                voiceData = null
            }
        }
        ThreadUtils2.runOnUiThread {
            showViewByState()
        }
    }

    /**
     * Redraws, with the state already set to idle by mHandler, and shows a retry toast.
     */
    private fun handleRecognizeFail() {
        LogUtil.log(TAG, "onRecognizeFail")
        if (!ActivityUtils.isActivityAlive(activity)) return
        ThreadUtils2.runOnUiThread {
            showViewByState()
            ToastUtils2.showShortToast("语音文本失败失败，请重试")
        }
    }

    /**
     * Only the background event acts: it stops any playing clip.
     */
    private val lifecycleCallback: AppContextProvider.LiveActivityLifecycleCallback = object : AppContextProvider.LiveActivityLifecycleCallback() {
        override fun onForeground(activity: Activity?) {

        }

        override fun onBackground(activity: Activity?) {
            stopPlaybackAudio()
        }
    }

    /**
     * Each digest byte is formatted as exactly two lowercase hex digits, negative bytes included.
     * So the result is always 32 characters, for example "abc" gives
     * 900150983cd24fb0d6963f7d28e17f72.
     */
    fun md5Hex(input: String): String {
        var str = ""
        // 获得MD5摘要算法的 MessageDigest 对象
        val mdInst: MessageDigest = MessageDigest.getInstance("MD5")
        // 使用指定的字节更新摘要
        mdInst.update(input.toByteArray(Charset.forName("UTF-8")))
        // 获得摘要
        val digest = mdInst.digest()
        for (b in digest) {
            str += String.format("%02x", b)
        }
        return str
    }
}
