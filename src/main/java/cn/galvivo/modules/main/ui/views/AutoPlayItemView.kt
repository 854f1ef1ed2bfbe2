/*
 * Shows one auto-playing video item in a feed: a cover image, a remaining-time label, and volume,
 * replay and share controls over a FrameLayout that hosts the video surface of an IjkMediaPlayer.
 * startPlayback resets the player, sets the target's mp4 URL and prepares asynchronously.
 * onPrepared then builds a fresh TextureView, and attachSurface starts playback once its surface
 * texture exists and starts a timer that refreshes the label every 500 ms. playState is the shared
 * state: setPlayState records it and toggles the overlays, and the click handler branches on it.
 * release, also run when the view leaves the window, stops and resets the player and cancels the
 * timer.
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

class AutoPlayItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        var mPageName: String? = null
) : FrameLayout(context, attrs, defStyleAttr), IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener {
    lateinit var cover: ImageView
    lateinit var frameLayout: FrameLayout
    lateinit var tv_time: TextView
    lateinit var iv_volume: ImageView
    lateinit var tv_replay: TextView
    lateinit var share_friend: ConstraintLayout
    lateinit var share_we_chat: ConstraintLayout
    lateinit var iv_play_btn: ImageView
    lateinit var layout_control: ConstraintLayout
    lateinit var layout_complete: ConstraintLayout
    lateinit var iv_pause_btn: ImageView
    lateinit var loading: PlayerLoadingView
    /**
     * Supplies mp4_url, id and duration in seconds. It is lateinit, so reading it before
     * assignment throws, which updateTimeText checks with isInitialized.
     */
    lateinit var mTarget: BaseTarget
    /**
     * 当前是否静音
     */
    private var muted = true
    /**
     * Changed only through setPlayState, so the overlays and the click behaviour stay in step.
     */
    private var playState = PlayState.PLAY_INIT

    /**
     * One player serves the view's whole lifetime; reset in startPlayback and release makes it
     * reusable instead of recreating it.
     */
    var mMediaPlayer: IjkMediaPlayer

    val mContext: Context
    val mHandler: Handler

    private val mAutoPlayItemViewPresenter = AutoPlayItemViewPresenter()

    /**
     * startProgressTimer replaces this with a new Timer, because a cancelled java.util.Timer
     * cannot schedule tasks again.
     */
    private var progressTimer: Timer

    /**
     * PLAY_INIT_NO means the video info still has to be requested; a click in that state asks the
     * presenter for it.
     */
    enum class PlayState {
        PLAY_INIT_NO, PLAY_INIT, PLAY_LOADING, PLAY_PLAYING, PLAY_PAUSE, PLAY_COMPLETE
    }

    init {
        // With attachToRoot true the layout's views become children of this FrameLayout, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_homeflow_auto_play_item, this, true)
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
        iv_pause_btn = findViewById(R.id.iv_pause_btn)
        loading = findViewById(R.id.loading)

        mMediaPlayer = IjkMediaPlayer()
        // Both callbacks land on this view: preparation leads to setupTextureView, completion to
        // the finished overlay.
        mMediaPlayer.setOnCompletionListener(this)
        mMediaPlayer.setOnPreparedListener(this)
        mMediaPlayer.setScreenOnWhilePlaying(true)

        mContext = context
        // Handler() binds to the looper of the thread that builds the view; it carries the delayed
        // surface retries.
        mHandler = Handler()
        bindClickListeners()

        // Created here so that release and onCompletion can cancel it even before
        // startProgressTimer has run.
        progressTimer = Timer()
    }


    fun attachSurface(surfaceView: TextureView) {
        // The surface texture may not be ready yet; retry shortly
        if (surfaceView.surfaceTexture == null) {
            // Each retry comes 100 ms later; setupTextureView and onDetachedFromWindow drop
            // pending retries with removeCallbacksAndMessages(null).
            mHandler.postDelayed(Runnable { attachSurface(surfaceView) }, 100)
            return
        }
        mMediaPlayer.setSurface(Surface(surfaceView.surfaceTexture))
        mMediaPlayer.start()
        startProgressTimer()

        // Applies the current muted value, so every new playback follows the last volume choice.
        updateVolume()
        mAutoPlayItemViewPresenter.expose(0L)
    }

    fun updateVolume() {
        // Keeps the icon, the player volume and the shared PlaySettings.mute in agreement with
        // muted.
        if (!muted) {
            iv_volume.setImageResource(2131235366)
            mMediaPlayer.setVolume(1F, 1F)
            PlaySettings.mute = false
        } else {
            iv_volume.setImageResource(2131235367)
            mMediaPlayer.setVolume(0f, 0f)
            PlaySettings.mute = true
        }
    }

    /**
     * Integer division drops the milliseconds, and each part is zero-padded only when it has one
     * digit. For example, 125999 ms gives 125 s and "02:05". Minutes are not capped, so 6000000 ms
     * gives "100:00".
     */
    fun formatTime(ms: Long): String {
        val s = ms / 1000
        var min: String = (s / 60).toString() + ""
        min = if (min.length == 1) "0$min" else min
        var seconds: String = (s % 60).toString() + ""
        seconds = if (seconds.length == 1) "0$seconds" else seconds
        return "$min:$seconds"
    }

    /**
     * Synchronized on this view, like pausePlayback and release. A blank mp4_url leaves the player
     * and state unchanged. Any exception, including an unset mTarget, is logged and swallowed, and
     * onPrepared carries on from PLAY_LOADING.
     */
    @Synchronized
    fun startPlayback() {
        try {
            if (!TextUtils.isEmpty(mTarget.mp4_url)) {
                // reset returns the player to idle, so setDataSource is allowed even after an
                // earlier playback.
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(mContext, Uri.parse(mTarget.mp4_url))
                mMediaPlayer.prepareAsync()
                setPlayState(PlayState.PLAY_LOADING)
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        }

    }

    /**
     * The progress timer keeps running while paused, so the label keeps showing the same remaining
     * time.
     */
    @Synchronized
    fun pausePlayback() {
        try {

            if (!TextUtils.isEmpty(mTarget.mp4_url)) {
                mMediaPlayer.pause()

                setPlayState(PlayState.PLAY_PAUSE)
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        }

    }

    /**
     * Goes through the whole load path again, so onPrepared builds a new surface and the timer
     * restarts.
     */
    fun replay() {
        startPlayback()
    }

    /**
     * Both branches stop and reset; only the playing branch first reports the current position to
     * the presenter.
     */
    @Synchronized
    fun release() {
        try {
            if (mMediaPlayer.isPlaying) {
                mAutoPlayItemViewPresenter.expose(mMediaPlayer.currentPosition)
                mMediaPlayer.stop()
                mMediaPlayer.reset()
            } else {
                mMediaPlayer.stop()
                mMediaPlayer.reset()
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        }


        // Done outside the try so the timer stops even when stop or reset throws.
        progressTimer.cancel()

        setPlayState(PlayState.PLAY_INIT)

        updateTimeText()


    }

    /**
     * Cancelling freezes the label at its end-of-play value until replay restarts the timer
     * through attachSurface.
     */
    override fun onCompletion(mp: IMediaPlayer?) {
        setPlayState(PlayState.PLAY_COMPLETE)
        progressTimer.cancel()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pending surface retries are removed before release so none of them starts the reset
        // player after detach.
        mHandler.removeCallbacksAndMessages(null)
        release()
        Log.d("auto_play", "onDetachedFromWindow")
    }

    override fun onPrepared(mp: IMediaPlayer?) {
        // Each prepare gets a new TextureView. The state becomes PLAY_PLAYING even if
        // attachSurface has deferred the start.
        setupTextureView()
        this.setPlayState(PlayState.PLAY_PLAYING)

    }

    /**
     * Implemented by the host and stored in mOnClickEventListener, which is lateinit and must be
     * set before any click reaches it.
     */
    interface OnClickEventListener {
        fun onClickVideoItem()

        fun onShareToFriend()

        fun onShareToWx()
    }

    lateinit var mOnClickEventListener: OnClickEventListener


    fun bindClickListeners() {
        // INIT_NO requests the info, PLAYING pauses and logs an event, PAUSE resumes on the
        // existing surface, COMPLETE ignores the click and leaves replay to tv_replay, and INIT or
        // LOADING go to the host.
        setOnClickListener {
            when (playState) {
                PlayState.PLAY_INIT_NO -> {
                    mAutoPlayItemViewPresenter.requestVideoInfo()
                }
                PlayState.PLAY_PLAYING -> {
                    pausePlayback()
                    val map2 = HashMap<String, String>()
                    map2["videoId"] = "" + mTarget.id
                    StatUtil.onEvent(51909003, map2)
                }
                PlayState.PLAY_PAUSE -> {
                    mMediaPlayer.start()
                    this.setPlayState(PlayState.PLAY_PLAYING)
                    val map2 = HashMap<String, String>()
                    map2["videoId"] = "" + mTarget.id
                }
                PlayState.PLAY_COMPLETE -> {
                    Unit
                }
                else -> mOnClickEventListener.onClickVideoItem()
            }
        }
        iv_volume.setOnClickListener {
            // Toggled first, so the logged event matches the new mute state.
            muted = !muted
            val map2 = HashMap<String, String>()
            map2["videoId"] = "" + mTarget.id
            if (muted) {
                StatUtil.onEvent(51909001, map2)
            } else {
                StatUtil.onEvent(51909002, map2)
            }
            updateVolume()
        }
        tv_replay.setOnClickListener { replay() }
        share_friend.setOnClickListener { mOnClickEventListener.onShareToFriend() }
        share_we_chat.setOnClickListener { mOnClickEventListener.onShareToWx() }
    }

    fun setupTextureView() {
        // Drops retries still pending for an older TextureView, so only the new one is attached.
        mHandler.removeCallbacksAndMessages(null)
        val surfaceView = TextureView(mContext)
        frameLayout.removeAllViews()
        frameLayout.addView(surfaceView)
        attachSurface(surfaceView)
    }

    fun startProgressTimer() {
        progressTimer = Timer()
        // A delay of 0 and a period of 500 ms make the first tick immediate. run executes on the
        // timer's thread, so the label update is posted to the UI handler.
        progressTimer.schedule(object : TimerTask() {
            override fun run() {
                MyApplication.getUiHandler().post { updateTimeText() }
            }
        }, 0, 500)
    }

    /**
     * When the player reports 0 duration, as before prepare or after reset, the target's duration
     * in seconds is used. For example, 65 s gives 65000 ms, and at position 0 the text is "01:05".
     * Without a target the text is left as it is.
     */
    fun updateTimeText() {
        if (!this::mTarget.isInitialized) return
        val duration = if (mMediaPlayer.duration == 0L) (mTarget.duration * 1000).toLong() else mMediaPlayer.duration
        // Shows the time left, not the time elapsed: a duration of 65000 at position 20000 gives
        // "00:45".
        val timeText = formatTime(duration - mMediaPlayer.currentPosition)
        tv_time.text = timeText
    }

    /**
     * Touches views, so it belongs on the main thread. Every branch hides iv_pause_btn.
     */
    fun setPlayState(state: PlayState) {
        playState = state
        when (state) {
            PlayState.PLAY_INIT_NO -> {//待请求视频
                cover.visibility = View.VISIBLE
                iv_play_btn.visibility = View.VISIBLE
                layout_control.visibility = View.VISIBLE
                iv_pause_btn.visibility = View.GONE
                iv_volume.visibility = View.GONE
                layout_complete.visibility = View.GONE
                loading.visibility = View.GONE
            }
            PlayState.PLAY_INIT -> {//预加载，未初始化player
                cover.visibility = View.VISIBLE
                layout_control.visibility = View.VISIBLE
                iv_pause_btn.visibility = View.GONE
                layout_complete.visibility = View.GONE
                iv_play_btn.visibility = View.GONE
                loading.visibility = View.GONE
            }
            PlayState.PLAY_LOADING -> {
                cover.visibility = View.VISIBLE
                loading.visibility = View.VISIBLE
                layout_control.visibility = View.VISIBLE
                iv_pause_btn.visibility = View.GONE
                layout_complete.visibility = View.GONE
                iv_play_btn.visibility = View.GONE
            }
            // PLAYING and PAUSE are the only states that hide the cover, which lets the video
            // surface show.
            PlayState.PLAY_PLAYING -> {
                layout_control.visibility = View.VISIBLE
                iv_pause_btn.visibility = View.GONE
                cover.visibility = View.GONE
                loading.visibility = View.GONE
                layout_complete.visibility = View.GONE
                iv_play_btn.visibility = View.GONE
            }
            PlayState.PLAY_PAUSE -> {
                layout_control.visibility = View.VISIBLE
                cover.visibility = View.GONE
                loading.visibility = View.GONE
                layout_complete.visibility = View.GONE
                iv_pause_btn.visibility = View.GONE
                iv_play_btn.visibility = View.VISIBLE
            }
            // The only state that hides layout_control.
            PlayState.PLAY_COMPLETE -> {
                cover.visibility = View.VISIBLE
                layout_complete.visibility = View.VISIBLE
                iv_pause_btn.visibility = View.GONE
                loading.visibility = View.GONE
                layout_control.visibility = View.GONE
                iv_play_btn.visibility = View.GONE
            }
        }
    }


}
