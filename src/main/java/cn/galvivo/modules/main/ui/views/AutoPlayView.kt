/*
 * Plays a target's MP4 inline with IjkMediaPlayer over a cover image, drawing the video on a
 * TextureView and showing a countdown, mute state and end-of-video controls. setTarget must run
 * first, because it sets the target, the mute choice and the AutoPlayPresenter that the other
 * methods use. resumeOrPlay or replay calls startPlayback, which prepares the player
 * asynchronously. onPrepared then attaches a fresh TextureView, starts the player and starts a 500
 * ms countdown timer. playState, changed only through setPlayState, decides which overlays are
 * visible and what a tap on the view does; stopPlayback, which also runs on detach, returns
 * everything to PLAY_INIT.
 */
package cn.galvivo.modules.main.ui.views

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import analytics2.StatUtil
import presenter.AutoPlayPresenter
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.bean.BaseTarget
import cn.galvivo.util.LogUtil
import app.state.PlaySettings
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class AutoPlayView : FrameLayout, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener {

    lateinit var cover: ImageView
    lateinit var tv_time: TextView
    lateinit var iv_volume: ImageView
    lateinit var tv_replay: TextView
    lateinit var share_friend: ConstraintLayout
    lateinit var share_we_chat: ConstraintLayout
    /**
     * One player is created per view and reused for every start, and each new source is loaded
     * only after reset().
     */
    var mMediaPlayer: IjkMediaPlayer
    lateinit var frameLayout: FrameLayout
    lateinit var iv_play_btn: ImageView
    lateinit var layout_control: ConstraintLayout
    lateinit var layout_complete: ConstraintLayout
    lateinit var loading: PlayerLoadingView

    var mPageName: String? = null
    // true while the player is muted
    private var isMute = true
    /**
     * onPlayClick reads this, so it must always change together with the overlays, which
     * setPlayState does.
     */
    private var playState = PlayState.PLAY_INIT
    lateinit var mOnClickEventListener: PlayerClickListener
    private lateinit var mTarget: BaseTarget
    private lateinit var mAutoPlayViewPresenter: AutoPlayPresenter
    /**
     * startTimer replaces this on each start because a cancelled java.util.Timer cannot schedule
     * again; the one made in the constructor only gives cancel() an object before the first start.
     */
    private var timer: Timer

    val mContext: Context
    /**
     * Carries the delayed surface retries from setSurfaceAndStart; clearing it in startPlayback
     * and stopPlayback drops any retry still pending.
     */
    val mHandler: Handler

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(2131560831, this, true)
        cover = findViewById(R.id.cover)
        frameLayout = findViewById(R.id.frameLayout)
        tv_time = findViewById(R.id.tv_time)
        iv_volume = findViewById(R.id.iv_volume)
        tv_replay = findViewById(R.id.tv_replay)
        share_friend = findViewById(R.id.share_friend)
        share_we_chat = findViewById(R.id.share_we_chat)
        iv_play_btn = findViewById(R.id.iv_play_btn)
        layout_control = findViewById(R.id.layout_control)
        layout_complete = findViewById(R.id.layout_complete)
        loading = findViewById(R.id.loading)

        mMediaPlayer = IjkMediaPlayer().apply {
            setOnCompletionListener(this@AutoPlayView)
            setOnPreparedListener(this@AutoPlayView)
            setScreenOnWhilePlaying(true)
        }
        mContext = context
        mHandler = Handler()
        bindClickListeners()
        timer = Timer()
    }

    fun setTarget(target: BaseTarget, pageName: String?) {
        this.mTarget = target
        this.mPageName = pageName
        // Muted only if the saved setting is muted and the target has mute == 1, so a saved mute
        // of true with target.mute 0 starts with sound. The choice reaches the player only when
        // playback starts, through updateVolumeIcon.
        this.isMute = if (PlaySettings.mute) 1 == target.mute else false
        this.mAutoPlayViewPresenter = AutoPlayPresenter(this.mTarget, this, mPageName)
        Log.d("auto_play", "setLogoPath:" + this.mTarget.logo_path)
        setPlayState(PlayState.PLAY_INIT)
        // Fills the countdown before playback, using the target's own duration while the player
        // reports none.
        updateProgressText()
        ImageLoader.loadImageSimple(context, this.mTarget.logo_url, cover)
    }

    /**
     * Loads the target's mp4_url and prepares it asynchronously, and onPrepared continues the
     * start. An empty URL does nothing, and a thrown exception is only logged, leaving the state
     * as it was.
     */
    @Synchronized
    fun startPlayback() {
        try {
            if (!TextUtils.isEmpty(this.mTarget.mp4_url)) {
                // Drops surface retries still queued for an earlier start, so they cannot start
                // the player on the new source.
                mHandler.removeCallbacksAndMessages(null)
                // setDataSource needs the player back in its idle state, whether or not something
                // played before.
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(mContext, Uri.parse(this.mTarget.mp4_url))
                mMediaPlayer.prepareAsync()
                setPlayState(PlayState.PLAY_LOADING)
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        }

    }

    /**
     * Does nothing while already playing. Otherwise the presenter decides between starting
     * playback and showing the play button in PLAY_INIT_NO.
     */
    fun resumeOrPlay() {
        if (mMediaPlayer.isPlaying) {
            Log.d("auto_play", "" + mMediaPlayer.isPlaying)
            return
        }
        if (mAutoPlayViewPresenter.canAutoPlay()) {
            startPlayback()
        } else {
            setPlayState(PlayState.PLAY_INIT_NO)
        }
    }

    fun replay() {
        startPlayback()
    }

    /**
     * Stops the countdown updates once the video has ended.
     */
    override fun onCompletion(iMediaPlayer: IMediaPlayer?) {
        setPlayState(PlayState.PLAY_COMPLETE)
        timer.cancel()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopPlayback()
        Log.d("auto_play", "onDetachedFromWindow")
    }

    /**
     * The player calls this when prepareAsync finishes, so each start gets a new TextureView and
     * surface only once the source is ready.
     */
    override fun onPrepared(iMediaPlayer: IMediaPlayer?) {
        attachTextureView()
        setPlayState(PlayState.PLAY_PLAYING)
    }

    /**
     * Reports the stop position to the presenter only if the player was playing, then stops and
     * resets it. The timer, pending surface retries and state are cleared outside the try, so they
     * still run if the player throws.
     */
    @Synchronized
    fun stopPlayback() {
        try {
            if (mMediaPlayer.isPlaying) {
                mAutoPlayViewPresenter.onPlayStop(mMediaPlayer.currentPosition)
            }
            mMediaPlayer.stop()
            mMediaPlayer.reset()
        } catch (e: Exception) {
            LogUtil.e(e)
        }

        timer.cancel()
        mHandler.removeCallbacksAndMessages(null)
        setPlayState(PlayState.PLAY_INIT)
        updateProgressText()
    }

    fun bindClickListeners() {
        // A tap anywhere on the view goes to onPlayClick, whose effect depends on playState.
        setOnClickListener { onPlayClick() }
        iv_volume.setOnClickListener { onVolumeClick() }
        tv_replay.setOnClickListener { onReplayClick() }
        share_friend.setOnClickListener { onShareFriendClick() }
        share_we_chat.setOnClickListener { onShareWeChatClick() }
    }

    /**
     * Removes any earlier TextureView first, so frameLayout holds only the newest one.
     */
    fun attachTextureView() {
        val textureView = TextureView(mContext)
        frameLayout.removeAllViews()
        frameLayout.addView(textureView)
        setSurfaceAndStart(textureView)
    }

    fun startTimer() {
        timer = Timer()
        // The TimerTask runs on the timer's own thread, so the text update is posted to the UI
        // handler. It fires at once and then every 500 ms.
        timer.schedule(object : TimerTask() {
            override fun run() {
                MyApplication.getUiHandler().post { updateProgressText() }
            }
        }, 0, 500)
    }

    private fun updateProgressText() {
        if (!this::mTarget.isInitialized) return
        // Before the player knows the duration, fall back to the target's duration in seconds
        val durationMillis = if (mMediaPlayer.duration == 0L) (this.mTarget.duration * 1000).toLong() else mMediaPlayer.duration
        // Remaining time: a duration of 75000 ms at position 60000 ms gives 15000 ms, shown as
        // 00:15.
        val time = durationMillis - mMediaPlayer.currentPosition
        tv_time.text = formatTime(time)
    }

    /**
     * The cover is hidden only in PLAY_PLAYING and the play button shows only in PLAY_INIT_NO. The
     * spinner shows only in PLAY_LOADING, and the completion layout only in PLAY_COMPLETE, the one
     * state that hides the controls.
     */
    fun setPlayState(state: PlayState) {
        playState = state
        when (state) {
            //未播放
            PlayState.PLAY_INIT_NO -> {
                cover.visibility = View.VISIBLE
                iv_play_btn.visibility = View.VISIBLE
                layout_control.visibility = View.VISIBLE
                layout_complete.visibility = View.GONE
                loading.visibility = View.GONE
            }
            //初始化
            PlayState.PLAY_INIT -> {
                cover.visibility = View.VISIBLE
                layout_control.visibility = View.VISIBLE
                layout_complete.visibility = View.GONE
                iv_play_btn.visibility = View.GONE
                loading.visibility = View.GONE
            }
            //播放完毕
            PlayState.PLAY_COMPLETE -> {
                cover.visibility = View.VISIBLE
                layout_complete.visibility = View.VISIBLE
                loading.visibility = View.GONE
                layout_control.visibility = View.GONE
                iv_play_btn.visibility = View.GONE
            }
            //加载视频中
            PlayState.PLAY_LOADING -> {
                cover.visibility = View.VISIBLE
                loading.visibility = View.VISIBLE
                layout_control.visibility = View.VISIBLE
                layout_complete.visibility = View.GONE
                iv_play_btn.visibility = View.GONE
            }
            //播放视频
            PlayState.PLAY_PLAYING -> {
                layout_control.visibility = View.VISIBLE
                cover.visibility = View.GONE
                loading.visibility = View.GONE
                layout_complete.visibility = View.GONE
                iv_play_btn.visibility = View.GONE
            }
        }
    }

    /**
     * A new TextureView has no SurfaceTexture until it is laid out, so this retries every 100 ms
     * until one exists. It then starts the player, the countdown, the volume setting and the
     * presenter's start report.
     */
    private fun setSurfaceAndStart(textureView: TextureView) {
        if (textureView.surfaceTexture != null) {
            mMediaPlayer.setSurface(Surface(textureView.surfaceTexture))
            mMediaPlayer.start()
            startTimer()
            updateVolumeIcon()
            mAutoPlayViewPresenter.onPlayStart()
        } else {
            mHandler.postDelayed({ setSurfaceAndStart(textureView) }, 100)
        }
    }

    /**
     * In PLAY_INIT_NO a tap asks the presenter to play. While playing, a tap records a stat event
     * with the video id and stops playback. PLAY_COMPLETE ignores the tap, and the other states
     * only notify the listener.
     */
    private fun onPlayClick() {
        when (playState) {
            PlayState.PLAY_INIT_NO -> {
                mAutoPlayViewPresenter.onPlayClick()
                // The listener is optional in every branch.
                if (this::mOnClickEventListener.isInitialized) {
                    mOnClickEventListener.start()
                }
            }
            PlayState.PLAY_INIT -> if (this::mOnClickEventListener.isInitialized) {
                mOnClickEventListener.stop()
            }
            PlayState.PLAY_COMPLETE -> {
            }
            PlayState.PLAY_LOADING -> if (this::mOnClickEventListener.isInitialized) {
                mOnClickEventListener.stop()
            }
            PlayState.PLAY_PLAYING -> {
                if (this::mOnClickEventListener.isInitialized) {
                    mOnClickEventListener.stop()
                }
                val params = HashMap<String, String>()
                params["videoId"] = mTarget.id.toString() + ""
                StatUtil.onEvent(51909003, params)

                stopPlayback()
            }
        }
    }

    /**
     * Flips the mute flag and records the new state as a stat event before applying it.
     */
    private fun onVolumeClick() {
        isMute = !isMute
        val params = HashMap<String, String>()
        params["videoId"] = mTarget.id.toString() + ""
        if (isMute) {
            StatUtil.onEvent(51909001, params)
        } else {
            StatUtil.onEvent(51909002, params)
        }
        updateVolumeIcon()
    }

    /**
     * Applies isMute to the icon and the player volume, and saves it in PlaySettings.mute, which
     * the next setTarget reads.
     */
    fun updateVolumeIcon() {
        if (!isMute) {
            iv_volume.setImageResource(2131235366)
            mMediaPlayer.setVolume(1f, 1f)
            PlaySettings.mute = false
        } else {
            iv_volume.setImageResource(2131235367)
            mMediaPlayer.setVolume(0f, 0f)
            PlaySettings.mute = true
        }
    }

    private fun onReplayClick() {
        replay()
    }

    private fun onShareFriendClick() {
        if (this::mOnClickEventListener.isInitialized) {
            mOnClickEventListener.pause()
        }
    }

    private fun onShareWeChatClick() {
        if (this::mOnClickEventListener.isInitialized) {
            mOnClickEventListener.resume()
        }
    }

    /**
     * Turns milliseconds into mm:ss from whole seconds, padding each part to two digits: 75000
     * gives 01:15 and 999 gives 00:00. Minutes are not capped, so 6000000 gives 100:00.
     */
    private fun formatTime(mill: Long): String {
        val second = mill / 1000

        var m = "" + second / 60
        if (m.length == 1) {
            m = "0$m"
        }
        var s = "" + second % 60
        if (s.length == 1) {
            s = "0$s"
        }
        return "$m:$s"
    }

    enum class PlayState {
        PLAY_INIT_NO,
        PLAY_INIT,
        PLAY_LOADING,
        PLAY_PLAYING,
        PLAY_COMPLETE
    }
}
