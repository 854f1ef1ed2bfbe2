/*
 * Shows a queue of timed gifts for a live room, where each gift is either a red packet or a box.
 * Only the head of the queue is displayed, together with a countdown, a badge with the count and a
 * shake once the gift is due. loadRoomData seeds the queue from LiveUserInfoCache, and addGift and
 * addGifts append to it. Each change runs updateFirstGiftView, which picks which lazily created
 * child is visible. A single-thread scheduler posts updateCountdown to the UI thread every second.
 * Clicking a due box opens it through the API, and clicking a red packet opens a dialog; both
 * remove the head when they finish.
 */
package cn.galvivo.modules.live_common.widget.view

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.TextView

import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.DiamondBoxResponse
import cn.galvivo.modules.live_trtc.bean.IMGiftMsg
import cn.galvivo.modules.live_trtc.bean.LiveHourBox
import cn.galvivo.modules.live_trtc.model_view.LiveRedPacketDialog
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.ui.dialog.DiamondBoxOpenDialog
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.TimeFormatUtil
import cn.galvivo.util.ToastUtil
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.CollectionUtils
import cn.galvivo.utilcode.util.ThreadUtils2

import api.ApiClient

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.LinkedList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class LiveRedPacketAreaView(context: Context, attrs: AttributeSet?, defStyleAttr: Int): FrameLayout(context, attrs, defStyleAttr){

    constructor(context:Context):this(context,null,0)
    constructor(context: Context, attrs: AttributeSet?):this(context,attrs,0)

    private var countBadge: TextView? = null
    private var countdownView: TextView? = null
    private var animationContainer: FrameLayout? = null
    /**
     * The head is the only gift shown. Gifts are removed only with pop, after a box-open response
     * or when the red-packet dialog invokes its completion lambda.
     */
    private val giftQueue = LinkedList<IMGiftMsg>()
    private var packetView: LiveRedPacketAreaPacketView? = null
    private var boxView: LiveRedPacketAreaBoxView? = null
    private var redPacketDialog: LiveRedPacketDialog? = null
    private var tickerTask: ScheduledFuture<*>? = null
    private var tickerExecutor: ScheduledExecutorService? = null
    /**
     * Local seconds minus server seconds. For example, a local time of 1000 with diffTime 5 gives
     * a server time of 995.
     */
    private var diffTime: Long = 0
    /**
     * This is set from the host flag and passed as the first argument to the red-packet dialog.
     */
    private var requesting: Boolean = false
    private var roomId: String? = null
    private var onTextCallBack: ((String?) -> Unit)? = null
    private var refreshCallBack: Function1<in Boolean, Unit>? = null

    /**
     * Blocks a second open-box request while one is in flight. Both onNext and onError reset it.
     */
    private var opening: Boolean = false
    /**
     * Cycles through 0, 1 and 2 while the head gift is due, and startShake runs only at step 0.
     */
    private var shakeStep = 0
    private var rotateAnimation: RotateAnimation? = null
    private var areaAnimating = false
    companion object {}

    init {
        LayoutInflater.from(context).inflate(R.layout.ui_view_live_red_packet, this, true)
        animationContainer = findViewById(R.id.flow_box_gift_animation)
        countdownView = findViewById(R.id.tv_gift_time)
        countBadge = findViewById(R.id.tv_gift_box_count)
        // The ticker starts here. The null check in scheduleTicker stops onAttachedToWindow from
        // scheduling a second task.
        startTicker()
    }

    private fun getFirstGiftItem(): IMGiftMsg? {
        // Returns the head without removing it, or null when the queue is empty.
        return if (CollectionUtils.isEmpty(giftQueue)) null else giftQueue.first
    }

    fun addGift(giftMsg: IMGiftMsg) {
        giftQueue.add(giftMsg)
        updateFirstGiftView()
    }

    private fun updateFirstGiftView() {
        val gift = getFirstGiftItem()
        // An empty queue hides every child and the countdown, and tells the refresh callback
        // false.
        if (gift == null) {
            boxView?.visibility = View.GONE
            packetView?.visibility = View.GONE
            countdownView?.visibility = View.GONE
            refreshCallBack?.invoke(false)
            return
        }
        refreshCallBack?.invoke(true)
        // While the area animation runs, the countdown stays hidden and setAreaAnimationState
        // shows it again afterwards.
        if (!areaAnimating) {
            countdownView?.visibility = View.VISIBLE
        }
        val kind = gift.kind
        if ("redpack" == kind) {
            // Each child is created once and kept, so switching kinds only toggles visibility. A
            // kind other than these two changes no child and only updates the badge.
            if (packetView == null) {
                initPacketView()
            }
            packetView?.visibility = View.VISIBLE
            boxView?.visibility = View.GONE
            updateCountdown()
        } else if ("box" == kind) {
            if (boxView == null) {
                initBoxView()
            }
            packetView?.visibility = View.GONE
            boxView?.visibility = View.VISIBLE
            updateCountdown()
        }

        updateBadge()
    }

    private fun updateCountdown() {
        val now = System.currentTimeMillis() / 1000
        val serverNow = now - diffTime
        val gift = getFirstGiftItem() ?: return
        // For example, box_ts 1000 and serverNow 990 give diff 10, so 10 seconds remain. Any diff
        // of 0 or less counts as due.
        val diff = gift.box_ts - serverNow
        updateCountdownText(diff)
        if (diff <= 0 && !areaAnimating) {
            if (shakeStep == 0) {
                startShake()
            }
            // shake only once every three ticks
            shakeStep = (shakeStep + 1) % 3
        } else {
            // Stops the shake when the head is not yet due or while the area animation runs.
            if (animationContainer?.animation != null) {
                animationContainer?.animation?.cancel()
            }
        }

        val kind = gift.kind
        if ("redpack" == kind) {
            // The remaining seconds reach the dialog only if a red-packet dialog was created
            // earlier.
            redPacketDialog?.updateAmount(diff)
        } else if ("box" == kind) {
        }
    }

    private fun initBoxView() {
        // Clicks on the box child are routed to onBoxClick.
        val callback = SingleCallbackHolder().apply { callback = { onBoxClick() } }
        boxView = LiveRedPacketAreaBoxView(context, "box", callback)

        animationContainer?.addView(boxView)
    }

    fun loadRoomData(callBack: ((String?) -> Unit)?) {
        // Without a live param this defaults to false.
        requesting = LiveUserInfoCache.liveParam?.isHost ?: false
        // With no live param this becomes the string "null".
        roomId = LiveUserInfoCache.liveParam?.room_id.toString()
        onTextCallBack = callBack
        // A missing value of 0 treats the local clock as server time.
        diffTime = LiveUserInfoCache.roomInfo?.diffTime ?: 0
        val list: List<LiveHourBox>? = LiveUserInfoCache.roomInfo?.boxes
        if (!CollectionUtils.isEmpty(list)) {
            val giftList = ArrayList<IMGiftMsg>()
            // map is used only for its side effects here. A null box_ts becomes 0, so that gift is
            // due at once.
            list?.map {
                val liveHourBox = it
                val imGiftMsg = IMGiftMsg()
                imGiftMsg.box_id = liveHourBox.box_id
                imGiftMsg.box_ts = liveHourBox.box_ts ?: 0
                imGiftMsg.kind = liveHourBox.kind
                imGiftMsg.u = liveHourBox.user
                giftList.add(imGiftMsg)
            }
            // The list goes through addGifts, which reverses it before appending.
            addGifts(giftList)
        }
    }

    private fun initPacketView() {
        val callback = CallbackWrapper().apply { callback = { onRedPacketClick() }}
        packetView = LiveRedPacketAreaPacketView(context, callback)

        animationContainer?.addView(packetView)
    }

    /**
     * This is a no-op while a tick task already exists.
     */
    fun startTicker() {
        scheduleTicker()
    }

    override fun onDetachedFromWindow() {
        // Cancelling with interrupt stops scheduled ticks, and the executor is shut down too.
        if (null != tickerTask && !tickerTask!!.isCancelled) {
            tickerTask?.cancel(true)
        }
        // Clearing both references lets onAttachedToWindow build a fresh executor, because an
        // executor that has been shut down cannot be reused.
        tickerTask = null
        tickerExecutor?.shutdownNow()
        tickerExecutor = null
        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // After reattaching, the first tick comes one second later.
        scheduleTicker()
    }


    private fun onBoxClick() {
        // A user who is not logged in is sent to the login screen and nothing is opened.
        if (!ServerHandler.isLoggedIn()) {
            RegisterAndLoginActivity.showActivity(context, true, false)
            return
        }
        val giftItem = getFirstGiftItem() ?: return
        // A click is ignored unless the current head is a box.
        if (!TextUtils.equals(giftItem.kind, "box")) return

        val current = System.currentTimeMillis() / 1000 - diffTime
        // This compares against server time using diffTime, like the countdown.
        if (giftItem.box_ts < current) {
            if (!opening) {
                opening = true
                openBox(giftItem.box_id)
            }
        }
    }

    private fun onRedPacketClick() {
        if (!ServerHandler.isLoggedIn()) {
            RegisterAndLoginActivity.showActivity(context, true, false)
            return
        }
        val giftItem = getFirstGiftItem() ?: return
        if (!TextUtils.equals(giftItem.kind, "redpack")) return

        if (null == redPacketDialog) {
            // This requires the view to be built with an Activity context, otherwise the cast
            // throws.
            redPacketDialog = LiveRedPacketDialog(context as Activity)
        }

        // The dialog is reused. The lambda passed here removes the head gift and refreshes the
        // area when the dialog calls it.
        redPacketDialog?.showDialog(requesting,LiveUserInfoCache.roomInfo?.follow_state, giftItem,roomId, "live", {
            giftQueue.pop()
            updateFirstGiftView()
        }, onTextCallBack)
    }

    private fun openBox(boxId: String) {
        // An unparsable or null roomId falls back to 0.
        ApiClient.getInstance().orCreateApiService
            .openDiamondBox(roomId?.toIntOrNull()?:0, boxId)
            .compose<BaseResponse<DiamondBoxResponse>>(RxSchedulers.ioToMainTransformer<BaseResponse<DiamondBoxResponse>>())
            .subscribe(object : Observer<BaseResponse<DiamondBoxResponse>> {

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(response: BaseResponse<DiamondBoxResponse>) {
                    // Success shows the open dialog and any other state shows the error message if
                    // there is one. The head box is removed in both cases.
                    if (200 == response.state) {
                        showBoxOpenDialog(response.data.msg)
                    } else {
                        if (null != response.data && null != response.data.error_msg) {
                            ToastUtil.showShortToast(context, response.data.error_msg)
                        }
                    }
                    opening = false
                    giftQueue.pop()
                    updateFirstGiftView()
                }

                override fun onError(e: Throwable) {
                    // On a request error the box stays at the head, so the user can click it
                    // again.
                    opening = false
                    LogUtil.e(e)
                }

                override fun onComplete() {

                }
            })
    }

    fun addGifts(gifts: ArrayList<IMGiftMsg>) {
        if (CollectionUtils.isEmpty(gifts)) return
        //倒序排列
        gifts.reverse()
        giftQueue.addAll(gifts)
        updateFirstGiftView()
    }

    fun setAreaAnimationState(animating: Boolean) {
        areaAnimating = animating
        if (areaAnimating) {
            countdownView?.visibility = View.GONE
        } else {
            // When the animation ends, the countdown comes back only if at least one gift is
            // pending.
            if (giftQueue.size > 0) {
                countdownView?.visibility = View.VISIBLE
            }
        }
    }

    fun setRefreshCallBack(refreshCallBack: Function1<in Boolean, Unit>) {
        this.refreshCallBack = refreshCallBack
        // The callback is called at once with the current state, so the caller does not wait for
        // the next queue change.
        this.refreshCallBack?.invoke(giftQueue.size > 0)
    }

    private fun startShake() {

        if (null == rotateAnimation) {
            // Rotates about the view centre. CycleInterpolator(1f) makes each 400ms pass swing
            // from 0 to 18 degrees, back through 0 to -18 degrees and back to 0, repeating until
            // cancelled.
            rotateAnimation = RotateAnimation(0f, 18f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                this.interpolator = CycleInterpolator(1f)
                this.duration = 400
                this.repeatCount = Animation.INFINITE
            }
        }
        // A shake that is already running is not restarted.
        val started = animationContainer?.animation?.hasStarted() ?: false
        if (!started) {
            animationContainer?.startAnimation(rotateAnimation)
        }
    }

    private fun showBoxOpenDialog(successText: String?) {
        // No dialog is shown once the hosting activity is no longer alive.
        if (!ActivityUtils.isActivityAlive(context)) return

        DiamondBoxOpenDialog(context).apply {
            this.show()
            this.setDesc(successText)
        }
    }

    private fun scheduleTicker() {

        if (null == tickerTask) {
            tickerExecutor = Executors.newSingleThreadScheduledExecutor()
            // The first tick comes after one second and then every second after the previous run.
            // Each tick posts to the UI thread because it touches views.
            tickerTask = tickerExecutor!!.scheduleWithFixedDelay(
                {ThreadUtils2.runOnUiThread { updateCountdown() }}, 1000 , 1000, TimeUnit.MILLISECONDS)
        }
    }

    private fun updateBadge() {
        // The badge appears only with two or more gifts and shows the total count, including the
        // head.
        if (giftQueue.size > 1) {
            countBadge?.visibility = View.VISIBLE
            countBadge?.text = giftQueue.size.toString()
        } else {
            countBadge?.visibility = View.GONE
        }
    }

    private fun updateCountdownText(time: Long) {
        val text = TimeFormatUtil.formatDuration(time)
        if (time <= 0) {
            // Any time of 0 or less shows this text instead of a formatted duration.
            countdownView?.text = "抢"
        } else {
            countdownView?.text = text
        }
    }
}
