/*
 * Customizes the standard Jzvd player for one row of a video feed. bindItem stores the entry, sets
 * up its URL and loads its thumbnails. The base player's state callbacks then show or hide the
 * overlay views, start and stop RxJava interval timers that post EventBus events, and report
 * playback start and end to the API. onProgress keeps mCurrentPosition in seconds, and the end and
 * reset reports send it as play_time. The completed flag, set on auto-complete, stops reset from
 * sending a second end report. Touches on the surface container are handled here: in screen 1,
 * drags seek or change brightness or volume, otherwise only horizontal drags seek.
 */
package cn.galvivo.modules.main.ui.views

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import analytics2.StatUtil

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.bean.MainHotNewEntity
import cn.galvivo.consts.Settings
import cn.galvivo.modules.main.model.bean.ShakeLikeEventEntity
import cn.galvivo.modules.main.model.bean.ShowFollowToastEventEntity
import cn.galvivo.modules.main.model.bean.ShowLikeToastEventEntity
import cn.galvivo.modules.main.model.bean.VideoActionInfo
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity2
import cn.galvivo.modules.main.ui.fragment.MainHot2Fragment
import cn.galvivo.evvivo.ui.playerview.JZMediaIjk
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.util.LogUtil
import cn.galvivo.utilcode.util.DensityUtils
import cn.galvivo.utilcode.util.StatusBarUtil
import cn.jzvd.JZUtils
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

import api.ApiClient

import app.util2.ImageLoader

class CustomJZPlayer : JzvdStd {

    /**
     * Log tag used by the touch and dialog logging below.
     */
    var TAG = "CustomJZPlayer"
    /**
     * Like-countdown timer started in onStatePreparing. It is disposed when it fires, on
     * re-prepare, on auto-complete and on reset.
     */
    var mTimerDisposable: Disposable? = null
    /**
     * Like/follow toast timer with the same lifecycle as mTimerDisposable, except that it disposes
     * itself after tick 9.
     */
    var mTimerShowToastDisposable: Disposable? = null
    val mCompositeDisposable = CompositeDisposable()
    /**
     * Applies only when screen is not 1; in screen 1 the gesture threshold is a fixed 80 px.
     */
    val SLIDING_INTERVAL = 10  //滑动进度条得时候，手指的移动要大于这个值，才能拖动变化
    /**
     * Wall-clock millis taken when preparing starts, sent as "prepare" in the stat event.
     */
    var mStartTime: Long = 0
    /**
     * Entry currently bound by bindItem. While it is null, many branches below skip their work.
     */
    var mData: MainHotNewEntity.Ob? = null
    /**
     * Row position carried in every EventBus event posted here.
     */
    var mPosition = 0
    /**
     * Last reported playback position in seconds; for example, 12500 ms becomes 12.5f.
     */
    var mCurrentPosition = 0f
    /**
     * True once playback auto-completes, so reset does not report an end a second time.
     */
    var completed = false

    /**
     * Invoked from onStatePreparing each time a video starts preparing.
     */
    var videoStartListener: (() -> Unit)? = null
    /**
     * Invoked after the base reset, on the UI thread.
     */
    var videoResetListener: (() -> Unit)? = null

    /**
     * These views are bound in init; reading any of them before init throws
     * UninitializedPropertyAccessException.
     */
    lateinit var play_finish_share_view: PlayFinishShareView
    lateinit var iv_full_screen_mid: LinearLayout
    lateinit var thumb_top: ImageView
    lateinit var rl_text_area: RelativeLayout
    lateinit var rl_alpha_all: RelativeLayout
    lateinit var rl_alpha_top: RelativeLayout
    lateinit var surface_container: RelativeLayout
    lateinit var tv_play_count: TextView
    lateinit var tv_content: TextView

    /**
     * This is the only constructor, so the player can only be inflated from XML with attributes.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    override fun getLayoutId(): Int {
        // The layout must contain every id looked up in init, or binding the non-null fields fails
        // there.
        return R.layout.layout_custom_jz_player
    }

    override fun init(context: Context) {
        // super.init runs first so the base player's own views exist before the extra ones are
        // bound.
        super.init(context)
        play_finish_share_view = findViewById(R.id.play_finish_share_view)
        iv_full_screen_mid = findViewById(R.id.iv_full_screen_mid)
        thumb_top = findViewById(R.id.thumb_top)
        rl_text_area = findViewById(R.id.rl_text_area)
        rl_alpha_all = findViewById(R.id.rl_alpha_all)
        rl_alpha_top = findViewById(R.id.rl_alpha_top)
        surface_container = findViewById(R.id.surface_container)
        tv_play_count = findViewById(R.id.tv_play_count)
        tv_content = findViewById(R.id.tv_content)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // Without a bound entry, the click is only tracked and playback is not touched.
        if (mData == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }
        // When both cover_play and old_page are 0, the comment screen opens with the logo, the
        // keyboard hidden and comments collapsed. The target id uses !!, so a null id throws here.
        if (mData?.target?.cover_play == 0 && mData?.target?.old_page == 0) {
            VideoPlayWithCommentActivity2.ActivityLauncher(context, "", mData?.target?.id!!)
                    .setDmInfo("", "", mData?.dm_item_id)
                    .setLogoUrl(mData?.logo_url)
                    .setShowKeyBoard(false)
                    .setShowAllComment(false)
                    .show2()
        } else {
            // cover_play is 0 but old_page is not: the same screen opens with only the dm info
            // set.
            if (mData?.target?.cover_play != null && mData?.target?.cover_play == 0) {
                VideoPlayWithCommentActivity2.ActivityLauncher(context, "", mData?.target?.id!!)
                        .setDmInfo("", "", mData?.dm_item_id)
                        .show2()
            } else {
                // Any other cover_play value, including null, falls through to JzvdStd's own click
                // handling.
                super.onClick(v)
            }
        }
        // Reached on every non-null path, so each click is tracked exactly once.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onClickUiToggle() {
        super.onClickUiToggle()
        // Lets the base toggle run first, then mirrors bottomContainer on the text area and both
        // gradients. The play count stays hidden in both branches.
        if (bottomContainer.visibility == View.VISIBLE) {
            rl_text_area.visibility = View.VISIBLE
            rl_alpha_all.visibility = View.VISIBLE
            rl_alpha_top.visibility = View.VISIBLE
            tv_play_count.visibility = View.GONE
        } else {
            rl_text_area.visibility = View.GONE
            tv_play_count.visibility = View.GONE
            rl_alpha_all.visibility = View.GONE
            rl_alpha_top.visibility = View.GONE
        }
    }


    override fun onProgress(progress: Int, position: Long, duration: Long) {
        super.onProgress(progress, position, duration)
        // Converts milliseconds to seconds; for example, position 90500 gives 90.5f.
        mCurrentPosition = position.toFloat() / 1000
    }

    // The home hot page's row hands its work to the player (MainHot2Adapter)
    fun bindItem(ob: MainHotNewEntity.Ob, position: Int, fragment: MainHot2Fragment) {
        mData = ob
        mPosition = position
        // Clears the previous item's completion and position, so reports for the new item start
        // fresh.
        completed = false
        mCurrentPosition = 0f
        // The IJK media engine and the normal screen are used. mData is set first because
        // refreshThumbnail reads it.
        setUp(ob.target.mp4_url, ob.target.name, SCREEN_NORMAL, JZMediaIjk::class.java)
        refreshThumbnail()
    }

    fun refreshThumbnail() {
        // The loads are posted to the UI handler, so mData is read when the runnable runs, not
        // when it is posted. The blurred cover goes to posterImageView and the plain cover to
        // thumb_top.
        MyApplication.getUiHandler().post {
            ImageLoader.loadBlurImage(this.context, mData?.target?.logo_url, R.color.topic_head_placeholder, posterImageView)
            ImageLoader.loadImageSimple(this.context, mData?.target?.logo_url, thumb_top)
        }
    }

    override fun onStatePreparing() {
        super.onStatePreparing()
        thumb_top.visibility = View.GONE
        rl_text_area.visibility = View.GONE
        rl_alpha_all.visibility = View.GONE
        rl_alpha_top.visibility = View.GONE
        tv_play_count.visibility = View.GONE
        // Taken after the overlays are hidden, just before the start listener runs.
        mStartTime = System.currentTimeMillis()
        videoStartListener?.invoke()

        val map: MutableMap<String, String> = mutableMapOf()
        // With no entry bound, Kotlin's nullable toString sends the literal "null" as video_id.
        map["video_id"] = mData?.target?.id.toString()
        map["prepare"] = mStartTime.toString()
        map["ready"] = System.currentTimeMillis().toString()
        StatUtil.onEvent(52101001, map)

        // Disposing the old timers first keeps repeated prepares from stacking intervals.
        mTimerDisposable?.dispose()
        mTimerShowToastDisposable?.dispose()
        completed = false

        //点赞倒计时
        if (Settings.getInstance().newUser == 1 && Settings.getInstance().isNewLike) {
            // Runs only for new users who still have isNewLike set. interval emits 0, 1, 2... once
            // per second, so tick 9 arrives about 10 seconds after subscribing.
            mTimerDisposable = Observable.interval(1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it.toInt() == 9) {
                        EventBus.getDefault().post(ShakeLikeEventEntity(mPosition))
                        // Clearing the flag means the shake event is posted once per flag, not
                        // once per video.
                        Settings.getInstance().isNewLike = false
                        mTimerDisposable?.dispose()
                    }
                }
        }
        //曝光弾窗（点赞、关注）
        mTimerShowToastDisposable = Observable.interval(1L, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<Long>() {
                override fun onNext(t: Long) {
                    val second = t.toInt()
                    // Tick 6 (about 7 s) posts the like toast, and tick 9 (about 10 s) posts the
                    // follow toast. Both are posted only when screen is 0.
                    if (second == 6 && screen == 0) EventBus.getDefault().post(ShowLikeToastEventEntity(mPosition))
                    if (second == 9) {
                        if (screen == 0) EventBus.getDefault().post(ShowFollowToastEventEntity(mPosition))
                        // The timer is disposed at tick 9 even when screen is not 0 and no event
                        // was posted.
                        mTimerShowToastDisposable?.dispose()
                    }
                }

                override fun onError(e: Throwable) {
                    // Errors are only logged; the timer is not restarted.
                    LogUtil.e(e)
                }

                override fun onComplete() {
                }
            })

        //上报视频开始播放
        mData?.let {
            // Action 1 with play_time 0 marks a start. Both the success and error consumers are
            // empty, so failures are dropped silently.
            val vai = VideoActionInfo()
            vai.video_id = it.target.id
            vai.action = 1
            vai.duration = it.target.duration
            vai.play_time = 0f

            ApiClient.getInstance().orCreateApiService.reportVideoAction(vai)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { }, Consumer { })
        }

        mData?.let {
            // For example, a 720x1280 video shows the mid fullscreen button in screen 0, while
            // 1280x720 or a square video hides it.
            if (it.target.mp4_width >= it.target.mp4_height) {
                iv_full_screen_mid.visibility = View.GONE
            } else {
                if (screen == 0) {
                    iv_full_screen_mid.visibility = View.VISIBLE
                } else {
                    iv_full_screen_mid.visibility = View.GONE
                }
            }
        }
    }

    override fun onStateNormal() {
        super.onStateNormal()

        // The cover image reappears as a placeholder once the player returns to the normal state.
        thumb_top.visibility = View.VISIBLE

        mData?.let {
            if (it.target.mp4_width >= it.target.mp4_height) {
                iv_full_screen_mid.visibility = View.GONE
            } else {
                if (screen == 0) {
                    iv_full_screen_mid.visibility = View.VISIBLE
                } else {
                    iv_full_screen_mid.visibility = View.GONE
                }
            }
        }
    }

    override fun onStateAutoComplete() {
        super.onStateAutoComplete()
        // Set before the end report, so a later reset sees it and skips its own report.
        completed = true

        // Shows the share view in place of the base player's replay and start buttons.
        play_finish_share_view.visibility = View.VISIBLE
        iv_full_screen_mid.visibility = View.GONE
        replayTextView.visibility = View.GONE
        startButton.visibility = View.GONE
        thumb_top.visibility = View.VISIBLE

        mTimerDisposable?.dispose()
        mTimerShowToastDisposable?.dispose()

        //上报视频播放结束
        mData?.let {
            // Action 0 marks an end; play_time is the last onProgress position in seconds.
            val vai = VideoActionInfo()
            vai.video_id = it.target.id
            vai.action = 0
            vai.duration = it.target.duration
            vai.play_time = mCurrentPosition

            ApiClient.getInstance().orCreateApiService.reportVideoAction(vai)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {

                }, Consumer {

                })
        }
    }

    override fun setScreenNormal() {
        super.setScreenNormal()

        // Restores the two-line description and zero margins that setScreenFullscreen changes.
        tv_content.maxLines = 2
        tv_content.ellipsize = TextUtils.TruncateAt.END
        fullscreenButton.setImageResource(2131235331)
        val layoutParams = rl_text_area.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.leftMargin = DensityUtils.dp2px(0f.toFloat())
        layoutParams.topMargin = DensityUtils.dp2px(0f.toFloat())
        rl_text_area.layoutParams = layoutParams

        mData?.let {
            if (it.target.mp4_width >= it.target.mp4_height) {
                iv_full_screen_mid.visibility = View.GONE
            } else {
                if (screen == 0) {
                    iv_full_screen_mid.visibility = View.VISIBLE
                } else {
                    iv_full_screen_mid.visibility = View.GONE
                }
            }
        }
    }

    override fun setScreenFullscreen() {
        super.setScreenFullscreen()

        // Fullscreen uses a single line. The text area is shifted right and down below the status
        // bar; for example, with a 72 px status bar and dp2px(11) returning 33, topMargin is 39.
        tv_content.maxLines = 1
        tv_content.ellipsize = TextUtils.TruncateAt.END
        fullscreenButton.setImageResource(2131235337)
        batteryTimeLayout.setVisibility(View.GONE)
        val layoutParams = rl_text_area.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.leftMargin = DensityUtils.dp2px(60.toFloat())
        layoutParams.topMargin = StatusBarUtil.getStatusBarHeight() - DensityUtils.dp2px(11.toFloat())
        rl_text_area.layoutParams = layoutParams

        val layoutParams2 = backButton.layoutParams as ViewGroup.MarginLayoutParams
        // Moves the back button down by the status bar height.
        layoutParams2.topMargin = StatusBarUtil.getStatusBarHeight()
        backButton.layoutParams = layoutParams2

        // FULLSCREEN_ORIENTATION is a static on Jzvd, so it is shared by every player instance. It
        // is landscape for width >= height and portrait otherwise.
        mData?.let {
            if (it.target.mp4_width >= it.target.mp4_height) {
                Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }

        mData?.let {
            if (it.target.mp4_width >= it.target.mp4_height) {
                iv_full_screen_mid.visibility = View.GONE
            } else {
                if (screen == 0) {
                    iv_full_screen_mid.visibility = View.VISIBLE
                } else {
                    iv_full_screen_mid.visibility = View.GONE
                }
            }
        }
    }

    override fun onVideoSizeChanged(width: Int, height: Int) {
        super.onVideoSizeChanged(width, height)
        // For landscape or square videos, the container's width and height are passed in place of
        // the reported video size. Portrait videos keep the base sizing.
        mData?.let {
            if (it.target.mp4_width >= it.target.mp4_height) {
                textureView?.setVideoSize(textureViewContainer.width, textureViewContainer.height)
            }
        }
    }


    private fun hideOverlays() {
        // 播放中 隐藏剧集
        rl_text_area.visibility = View.GONE
        tv_play_count.visibility = View.GONE
        rl_alpha_all.visibility = View.GONE
        rl_alpha_top.visibility = View.GONE
    }

    override fun dissmissControlView() {
        super.dissmissControlView()
        // Posted, so the overlays are hidden after the base call and the current UI pass have
        // finished.
        surface_container.post { this.hideOverlays() }
    }

    override fun createDialogWithView(localView: View): Dialog {
        // In screen 1 the base dialog is used; otherwise a positioned one is built.
        if (screen == 1) {
            return super.createDialogWithView(localView)
        } else {
            val dialog = Dialog(context, 2131952818)
            dialog.setContentView(localView)
            // The not-focusable, not-touch-modal and not-touchable flags let touches pass through
            // the dialog to the player, so a drag keeps reaching onTouch while the dialog is
            // showing.
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            dialog.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val location = IntArray(2)
            getLocationOnScreen(location)
            val lp = dialog.window?.attributes
            // With TOP gravity, y is an offset from the top of the screen, so the player's
            // on-screen top becomes the dialog's top.
            lp?.y = location[1]
            dialog.window?.attributes = lp
            // 非全屏时对话框显示在播放器所在位置的顶部
            dialog.window?.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL)
            LogUtil.d(TAG, "location position x->" + location[0])
            LogUtil.d(TAG, "location position y->" + location[1])
            LogUtil.d(TAG, "location player width->" + getWidth())
            LogUtil.d(TAG, "location player height->" + getHeight())
            LogUtil.d(TAG, "location localView width->" + localView.getWidth())
            LogUtil.d(TAG, "location localView height->" + localView.getHeight())
            LogUtil.d(TAG, "location x->" + lp?.x)
            LogUtil.d(TAG, "location y->" + lp?.y)
            return dialog
        }
    }

    override fun dismissProgressDialog() {
        super.dismissProgressDialog()
        // Drops the dismissed dialog so it is not shown again at the player's old screen position.
        mProgressDialog = null
    }

    override fun reset() {
        // The timers are disposed on the calling thread before anything else.
        mTimerDisposable?.dispose()
        mTimerShowToastDisposable?.dispose()
        // Off the main thread, the base reset and the listener are posted to the Activity. If the
        // context is not an Activity, that part is skipped.
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            if (context is Activity) {
                (context as Activity).runOnUiThread {
                    super.reset()
                    videoResetListener?.invoke()
                    iv_full_screen_mid.visibility = View.GONE
                }
            }
        } else {
            super.reset()
            videoResetListener?.invoke()
            iv_full_screen_mid.visibility = View.GONE
        }

        //上报重置
        if (!completed) mData?.let {
            val vai = VideoActionInfo()
            vai.video_id = it.target.id
            vai.action = 0
            vai.duration = it.target.duration
            vai.play_time = mCurrentPosition

            ApiClient.getInstance().orCreateApiService.reportVideoAction(vai)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {

                }, Consumer {

                })
        }
    }

    override fun showWifiDialog() {
        // Cancel does nothing, so playback stays unstarted. Confirm calls startVideo.
        val dialog = CommonDialog(context)
        dialog.setMessage("正在使用移动网络，播放视频可能产生流量费用")
        dialog.setCancelText("取消")
        dialog.setConfirmText("继续播放")
        dialog.setCancelable(false)
        dialog.setListener(object : CommonDialog.ActionListener {
            override fun onCancel() {

            }

            override fun onConfirm() {
                startVideo()
            }
        })
        dialog.show()
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Control timers are handled first, so the ACTION_UP there sees the flags of the finishing
        // gesture. They are only reset on the next ACTION_DOWN.
        handleControlTouch(v, event)

        val x = event.x
        val y = event.y
        if (v.id == R.id.surface_container) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    Log.i(TAG, "onTouch surfaceContainer actionDown [" + this.hashCode() + "] ")
                    // Claims the gesture from every ancestor and clears the flags of the previous
                    // gesture.
                    requestDisallowIntercept(true)
                    mTouchingProgressBar = true
                    mDownX = x
                    mDownY = y
                    mChangeVolume = false
                    mChangePosition = false
                    mChangeBrightness = false
                }
                MotionEvent.ACTION_MOVE -> {
                    Log.i(TAG, "onTouch surfaceContainer actionMove [" + this.hashCode() + "] ")
                    var deltaX = x - mDownX
                    var deltaY = y - mDownY
                    val absDeltaX = Math.abs(deltaX)
                    val absDeltaY = Math.abs(deltaY)

                    if (screen == 1) {
                        // In screen 1 a gesture is chosen once, when either axis passes 80 px. X
                        // >= 80 picks seeking, which is skipped in state 7; otherwise the drag is
                        // vertical.
                        if (!mChangePosition && !mChangeVolume && !mChangeBrightness && (absDeltaX > 80 || absDeltaY > 80)) {
                            cancelProgressTimer()
                            if (absDeltaX >= 80) {
                                if (state != 7) {
                                    mChangePosition = true
                                    mGestureDownPosition = currentPositionWhenPlaying
                                }
                            } else { //如果y轴滑动距离超过设置的处理范围，那么进行滑动事件处理
                                // The side is chosen from the down point; for example, with
                                // mScreenWidth 1080, a touch down at x 400 is under 540, so it
                                // changes brightness.
                                if (mDownX < mScreenWidth * 0.5f) {//左侧改变亮度
                                    mChangeBrightness = true
                                    var mBrightnessData = JZUtils.getWindow(context).attributes.screenBrightness
                                    // A negative window brightness means the window follows the
                                    // system, so the 0-255 system value is read. Otherwise the
                                    // window's 0-1 value is scaled; for example, 0.5 becomes
                                    // 127.5.
                                    if (mBrightnessData < 0) {
                                        try {
                                            mBrightnessData = android.provider.Settings.System.getInt(context.contentResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS).toFloat()
                                            Log.i(TAG, "current system brightness: $mBrightnessData")
                                            mGestureDownBrightness = mBrightnessData.toFloat()
                                        } catch (e: android.provider.Settings.SettingNotFoundException) {
                                            LogUtil.e(e)
                                        }

                                    } else {
                                        mGestureDownBrightness = mBrightnessData * 255
                                        Log.i(TAG, "current activity brightness: $mGestureDownBrightness")
                                    }
                                } else {//右侧改变声音
                                    mChangeVolume = true
                                    mGestureDownVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                                }
                            }
                        }
                    } else if (absDeltaX > SLIDING_INTERVAL) {
                        // Outside screen 1, once the horizontal drag passes 10 px the ancestors
                        // stop intercepting. Seeking is allowed unless the state is 7, 1 or 5.
                        requestDisallowIntercept(true)
                        if (absDeltaX >= SLIDING_INTERVAL) {
                            //这个地方是用来控制视频什么时候能或者不能拖动的
                            if (state != 7 && state != 1 && state != 5) {
                                mChangePosition = true
                                mGestureDownPosition = currentPositionWhenPlaying
                            }
                        }
                    } else {
                        // Within 10 px, the drag is released back to the ancestors, the seek is
                        // cancelled and the start position is re-anchored. A drag that returns
                        // inside the band therefore stops seeking.
                        mChangePosition = false
                        mGestureDownPosition = currentPositionWhenPlaying
                        requestDisallowIntercept(false)
                    }

                    if (mChangePosition) {
                        val duration = duration

                        // One screen width spans the whole duration. For example, with duration
                        // 60000, start position 20000, deltaX 270 and width 1080, this gives 20000
                        // + 15000 = 35000, capped at duration.
                        mSeekTimePosition = (mGestureDownPosition + duration * deltaX / mScreenWidth).toInt().toLong()
                        if (mSeekTimePosition > duration) mSeekTimePosition = duration
                        val seekTime = JZUtils.stringForTime(mSeekTimePosition)
                        //当前播放到的时长、滑动所对应的时间、总时长
                        val allTime = JZUtils.stringForTime(duration)
                        showProgressDialog(deltaX, seekTime, mSeekTimePosition, allTime, duration)
                    } else {
                        dismissProgressDialog()
                    }
                    if (mChangeVolume) {
                        // Negated so that an upward drag raises the volume.
                        deltaY = -deltaY
                        val max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                        // A drag of one third of the screen height covers the full range; for
                        // example, max 15, height 1920 and an upward drag of 640 gives +15.
                        val deltaVolume = (max * deltaY * 3 / mScreenHeight).toInt()
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mGestureDownVolume + deltaVolume, 0)
                        showVolumeDialog(-deltaY, (mGestureDownVolume * 100 / max + deltaY * 3 * 100 / mScreenHeight).toInt())
                    }
                    if (mChangeBrightness) {
                        deltaY = -deltaY
                        // Uses the same 3x scale on the 0-255 range, then clamps to 0.01-1. For
                        // example, a start of 127.5 plus a 320 px upward drag on 1920 adds 127,
                        // giving about 0.998.
                        val deltaBrightness = (255 * deltaY * 3 / mScreenHeight).toInt()
                        var mBrightnessData = JZUtils.getWindow(context).attributes
                        if ((mGestureDownBrightness + deltaBrightness) / 255 >= 1) {//这和声音有区别，必须自己过滤一下负值
                            mBrightnessData.screenBrightness = 1f
                        } else if ((mGestureDownBrightness + deltaBrightness) / 255 <= 0) {//这和声音有区别，必须自己过滤一下负值
                            mBrightnessData.screenBrightness = 0.01f
                        } else {
                            mBrightnessData.screenBrightness = (mGestureDownBrightness + deltaBrightness) / 255
                        }
                        JZUtils.getWindow(context).attributes = mBrightnessData
                        showBrightnessDialog((mGestureDownBrightness * 100 / 255 + deltaY * 3 * 100 / mScreenHeight).toInt())
                    }
                }
                MotionEvent.ACTION_UP -> {
                    Log.i(TAG, "onTouch surfaceContainer actionUp [" + this.hashCode() + "] ")
                    requestDisallowIntercept(false)
                    mTouchingProgressBar = false
                    dismissProgressDialog()
                    dismissVolumeDialog()
                    dismissBrightnessDialog()
                    if (mChangePosition) {
                        // Seeking happens only on lift. The bar shows percent, with duration 0
                        // treated as 1; for example, 35000 of 60000 gives 58.
                        mediaInterface.seekTo(mSeekTimePosition)
                        val duration = duration
                        val progress = (mSeekTimePosition * 100 / (if (duration == 0L) 1L else duration)).toInt()
                        progressBar.setProgress(progress)
                    }
                    // Restarts the progress timer cancelled when a screen-1 gesture began.
                    startProgressTimer()
                }
            }

        }

        // Always false, so the view's other touch handling still runs.
        return false
    }

    fun handleControlTouch(v: View, event: MotionEvent) {
        // Holding the progress bar pauses the auto-hide of the controls until lift.
        when (v.id) {
            R.id.progress -> when (event.action) {
                MotionEvent.ACTION_DOWN -> cancelDismissControlViewTimer()
                MotionEvent.ACTION_UP -> startDismissControlViewTimer()
            }
            R.id.surface_container -> if (event.action == MotionEvent.ACTION_UP) {
                startDismissControlViewTimer()
                // The existing comment refers to the playback progress change; here it is shown on
                // the bottom bar with the same percent as onTouch.
                if (mChangePosition) { //播放进度变换
                    val duration = duration
                    val progress = (mSeekTimePosition * 100 / (if (duration == 0L) 1L else duration)).toInt()
                    bottomProgressBar.setProgress(progress)
                }
                // A lift with no gesture counts as a tap and toggles the controls.
                if (!mChangePosition && !mChangeVolume && !mChangeBrightness) {
                    onClickUiToggle()
                }
            }

        }
    }

    fun requestDisallowIntercept(flag: Boolean) {
        // Walks the whole ancestor chain, so every enclosing scroller gets the flag.
        var parent: ViewParent? = parent
        while (parent != null) {
            parent.requestDisallowInterceptTouchEvent(flag)
            parent = parent.parent
        }

    }
}
