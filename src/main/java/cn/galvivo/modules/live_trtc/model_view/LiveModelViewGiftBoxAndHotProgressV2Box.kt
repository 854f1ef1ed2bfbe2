/*
 * Keeps a queue of gift messages and drives a small live-room widget from its head item. Entries
 * come from the constructor's hour boxes and from addItem. A one-second ticker keeps calling
 * checkBoxState, which compares the head's box_ts with the seconds elapsed since startTime. For
 * box and benefit kinds that decides between a countdown and an open prompt; for redpack kinds it
 * updates the red-packet views. A click starts an 800 ms progress animation and, 400 ms later, an
 * open request. Each outcome of that request ends in removeBoxDiamondData, which drops the head,
 * clears isOpening and redraws through showData.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import analytics2.StatUtil
import app.base.mvp.BaseViewModel
import app.util2.ImageLoader
import api.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.live_trtc.bean.DiamondBoxResponse
import cn.galvivo.modules.live_trtc.bean.IMGiftMsg
import cn.galvivo.modules.live_trtc.bean.LiveDiamondOpenRequest
import cn.galvivo.modules.live_trtc.bean.LiveDiamondOpenResponse
import cn.galvivo.modules.live_trtc.bean.LiveHourBox
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.ui.dialog.DiamondBoxOpenDialog
import cn.galvivo.modules.live_trtc.ui.dialog.LiveDiamondDialog
import cn.galvivo.modules.live_trtc.ui.views.DiamondProgressView
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.net.ServerHandler
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.TimeFormatUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.ThreadUtils2
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class LiveModelViewGiftBoxAndHotProgressV2Box(
    var activity: Activity?,
    private var isHost: Boolean,
    private var roomId: String?,
    private var userId: String?,
    private var hourBoxes: List<LiveHourBox?>?,
    private var startTime: Long?,
    private var onViewUpdate: ((View?) -> Unit)?,
    var textListener: ((String?) -> Unit)?
) : BaseViewModel() {

    private var rootView: View? = null
    private var normalView: View? = null
    private var redpackView: View? = null
    private var giftCountLayout: LinearLayout? = null
    private var boxIcon: ImageView? = null
    private var waitTimeText: TextView? = null
    private var openText: TextView? = null
    private var progressView: DiamondProgressView? = null
    private var progressAnimator: ValueAnimator? = null
    private var redPacketDialog: LiveRedPacketDialog? = null
    private var redPackCountdownView: RedPackCountdownView? = null
    /**
     * Set when an open begins and cleared only in removeBoxDiamondData. It blocks a second open
     * and stops the ticker from redrawing over the progress bar.
     */
    private var isOpening = false

    val tag = this::class.java.simpleName
    private val boxKind = "box"
    private val redpackKind = "redpack"
    private val benefitKind = "benefit_packages"
    /**
     * Used as both the initial delay and the period of the ticker in startCheckStateTask, so the
     * first check runs one second after it starts.
     */
    private val tickIntervalMillis = 1000L
    /**
     * Passed to every LiveDiamondDialog. It forwards only non-null text to textListener, and it
     * reads textListener on each call, so a listener replaced later is still used.
     */
    private val textCallback: StringCallback = StringCallback { text ->
        text?.let { textListener?.invoke(it) }
    }
    /**
     * Index 0 is always the item on screen. addItem and addLiveHourBoxes add entries, and
     * removeBoxDiamondData and the redpack dismiss callback remove them.
     */
    private val giftMsgList = ArrayList<IMGiftMsg>()

    fun checkBoxState() {
        if (giftMsgList.isEmpty()) return
        // While an open request is running the opening animation and progress bar stay as they are.
        if (isOpening) return
        val giftMsg = giftMsgList[0]

        // box_ts counts seconds after startTime. Example: startTime 1000 and now 1100 give
        // diffSeconds 100. A box_ts of 160 then leaves 60 seconds to wait, while a box_ts of 90
        // counts as ready.
        val nowSeconds = System.currentTimeMillis() / 1000
        val diffSeconds = nowSeconds - (startTime ?: 0L)
        val remaining = giftMsg.box_ts - diffSeconds
        val timeText = TimeFormatUtil.formatDuration(remaining)

        // An unknown kind matches no branch, so the views keep whatever state they were last
        // given.
        when (giftMsg.kind) {
            redpackKind -> {
                normalView?.visibility = View.GONE
                redpackView?.visibility = View.VISIBLE
                // remaining goes to both red-packet views unchanged, so it can be zero or negative
                // once the time has passed.
                redPacketDialog?.updateAmount(remaining)
                redPackCountdownView?.updateCountdownTime(remaining)
            }
            boxKind -> {
                normalView?.visibility = View.VISIBLE
                redpackView?.visibility = View.GONE
                // Equality counts as ready, so the open prompt appears in the same second the
                // countdown reaches zero. The condition matches isTimeUp in onBoxClick.
                if (giftMsg.box_ts <= diffSeconds) {
                    setDiamondOpen()
                } else {
                    // setWaitOpen blanks the text, and the next line fills in the current
                    // countdown.
                    setWaitOpen()
                    setWaitTime(timeText)
                }
            }
            benefitKind -> {
                normalView?.visibility = View.VISIBLE
                redpackView?.visibility = View.GONE
                if (giftMsg.box_ts <= diffSeconds) {
                    setDiamondOpen()
                } else {
                    setWaitOpen()
                    setWaitTime(timeText)
                }
            }
            else -> {}
        }
    }

    fun handleOpenResponse(resp: BaseResponse<LiveDiamondOpenResponse?>?) {
        // Returning early here skips the dialog, but the caller still calls removeBoxDiamondData,
        // so the head is removed anyway.
        if (!ActivityUtils.isActivityAlive(activity)) return
        when {
            resp?.state == 200 -> {
                // Only state 200 with data opens a dialog. State 401 shows a toast, and any other
                // state does nothing visible.
                if (resp.data == null) return
                when (resp.data?.red_status) {
                    // The two branches build the dialog the same way and differ only in the last
                    // call: bindOpenResult for red_status 409006, bindOpenUser for everything
                    // else.
                    409006 -> {
                        val dialog = activity?.let { LiveDiamondDialog(it) }
                        dialog?.setOpenResponse(resp.data)
                        dialog?.setSessionId(roomId)
                        dialog?.show()
                        dialog?.updateVisibility()
                        dialog?.setListener(textCallback)
                        dialog?.bindOpenResult()
                    }
                    else -> {
                        val dialog = activity?.let { LiveDiamondDialog(it) }
                        dialog?.setOpenResponse(resp.data)
                        dialog?.setSessionId(roomId)
                        dialog?.show()
                        dialog?.updateVisibility()
                        dialog?.setListener(textCallback)
                        dialog?.bindOpenUser()
                    }
                }
            }
            resp?.state == 401 -> {
                activity?.let {
                    ToastUtils2.showShortToast(it, it.getText(R.string.errcode_401))
                }
            }
            else -> {}
        }
    }

    fun onBoxClick() {
        LogUtil.debug(tag, "onBoxClick")
        if (!ActivityUtils.isActivityAlive(activity)) return
        // A signed-out user is sent to login before the empty check, so this happens even when no
        // item is queued.
        if (!ServerHandler.isLoggedIn()) {
            RegisterAndLoginActivity.showActivity(activity, true, false)
            return
        }
        if (giftMsgList.isEmpty()) return
        StatUtil.onEvent(52003016)

        val giftMsg = giftMsgList[0]
        // Like checkBoxState, this compares box_ts against the time elapsed since startTime.
        val isTimeUp = giftMsg.box_ts <= System.currentTimeMillis() / 1000 - (startTime ?: 0L)

        when (giftMsg.kind) {
            redpackKind -> {
                // The lambda passed here is how a red packet leaves the queue. It removes the head
                // only if one exists and then refreshes through showData.
                redPacketDialog?.showDialog(
                    isHost,
                    LiveUserInfoCache.getInstance().getRoomInfo()?.follow_state,
                    giftMsg,
                    roomId,
                    userId,
                    {
                        if (giftMsgList.size > 0) {
                            giftMsgList.removeAt(0)
                            LogUtil.debug(tag, "onRemoveCurrentGift,giftMsgList=$giftMsgList")
                        }
                        showData()
                    },
                    textListener
                )
            }
            boxKind -> {
                // A box that is not ready ignores the tap. A benefit that is not ready opens a
                // detail dialog in the else branch instead.
                if (isTimeUp && !isOpening) {
                    isOpening = true
                    setOpening()
                    progressAnimator?.start()
                    boxIcon?.setImageResource(R.drawable.live_diamond_open)
                    // The cast throws if live_diamond_open is not an AnimationDrawable. It is
                    // caught and logged, so the open request still goes ahead.
                    try {
                        (boxIcon?.drawable as AnimationDrawable).start()
                    } catch (e: Exception) {
                        LogUtil.error(e)
                    }
                    // giftMsg was captured at tap time, so the request uses that item's box_id
                    // even if the list changes within the 400 ms.
                    ThreadUtils2.runOnMainDelayed({
                        receiveDiamondBox(giftMsg.box_id)
                    }, 400L)
                }
            }
            benefitKind -> {
                if (isTimeUp) {
                    if (!isOpening) {
                        isOpening = true
                        setOpening()
                        progressAnimator?.start()
                        ThreadUtils2.runOnMainDelayed({
                            openLiveDiamondBag(giftMsg.box_id)
                        }, 400L)
                    }
                } else {
                    val dialog = activity?.let { LiveDiamondDialog(it) }
                    dialog?.setGiftMsg(giftMsg)
                    dialog?.setSessionId(roomId)
                    dialog?.show()
                    dialog?.updateVisibility()
                    dialog?.setListener(textCallback)
                    dialog?.bindGiftMsg()
                }
            }
            else -> {}
        }
    }

    fun openLiveDiamondBag(code: String?) {
        LogUtil.debug(tag, "'openLiveDiamondBag,code=$code")
        // The request goes through a Retrofit callback instead of the Rx chain. Both failure and
        // response end in removeBoxDiamondData, so the head item is removed whatever the outcome.
        val req = LiveDiamondOpenRequest()
        req.code = code
        ApiClient.getInstance().getApiService()
            .openDiamondPackage(roomId, req)
            .enqueue(object : Callback<BaseResponse<LiveDiamondOpenResponse?>> {
                override fun onFailure(
                    call: Call<BaseResponse<LiveDiamondOpenResponse?>>,
                    t: Throwable
                ) {
                    removeBoxDiamondData()
                }

                override fun onResponse(
                    call: Call<BaseResponse<LiveDiamondOpenResponse?>>,
                    response: Response<BaseResponse<LiveDiamondOpenResponse?>>
                ) {
                    // response.body() can be null for a non-success HTTP reply. handleOpenResponse
                    // then matches no state and shows nothing.
                    handleOpenResponse(response.body())
                    removeBoxDiamondData()
                }
            })
    }

    fun receiveDiamondBox(boxId: String?) {
        LogUtil.debug(tag, "receiveDiamondBox,boxId=$boxId")
        // Without a box id no request is sent, and the head is dropped right away.
        if (!ValidationUtils.isStringNotEmpty(boxId)) {
            removeBoxDiamondData()
            return
        }

        // If roomId is null or not numeric, parsing throws, the exception is logged, and the
        // request goes out with room 0.
        var roomIdInt = 0
        try {
            roomIdInt = Integer.parseInt(roomId)
        } catch (e: Exception) {
            LogUtil.error(e)
        }

        ApiClient.getInstance().getOrCreateApiService()
            .receiveDiamondBox(roomIdInt, boxId)
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<DiamondBoxResponse>> {
                // Both the success dialog and the error toast are optional: they need a non-null
                // msg and error_msg respectively. Removal happens either way.
                override fun onNext(response: BaseResponse<DiamondBoxResponse>) {
                    LogUtil.debug(tag, "receiveDiamondBoxV518,onNext=$response")
                    if (response.state == 200) {
                        showBoxOpenDialog(response.data?.msg)
                    } else {
                        if (response.data?.error_msg != null) {
                            ToastUtils2.showShortToast(activity, response.data?.error_msg)
                        }
                    }
                    removeBoxDiamondData()
                }

                override fun onSubscribe(d: Disposable) {
                    // The subscription is handed to the base model through addSubscribe instead of
                    // being kept in this class.
                    addSubscribe(d)
                }

                override fun onError(e: Throwable) {
                    LogUtil.debug(tag, "receiveDiamondBoxV518,onError=${e.message}")
                    LogUtil.error(e)
                    removeBoxDiamondData()
                }

                override fun onComplete() {
                }
            })
    }

    fun removeBoxDiamondData() {
        LogUtil.debug(tag, "'removeBoxDiamondData")
        // Fills the bar and clears isOpening before the removal. Clearing first means the
        // checkBoxState call inside showData is not skipped by its isOpening guard.
        setOpeningProgress(1f)
        isOpening = false
        giftMsgList.removeAt(0)
        showData()
    }

    /**
     * Requires a non-empty list because it reads index 0. Redpack items leave boxIcon untouched.
     * Benefit items get a fixed drawable. Other kinds load box_icon, with live_diamond_close as
     * the default image.
     */
    fun setBoxState() {
        LogUtil.debug(tag, "setBoxState")
        val icon = giftMsgList[0].box_icon
        when (giftMsgList[0].kind) {
            redpackKind -> {}
            benefitKind -> boxIcon?.setImageResource(R.drawable.live_diamond_benefit)
            else -> ImageLoader.loadImageWithDefaults(activity, icon, R.drawable.live_diamond_close, boxIcon)
        }
    }

    fun setDiamondOpen() {
        LogUtil.debug(tag, "setDiamondOpen")
        setProgressState(2)
        setBoxState()
    }

    fun setOpeningProgress(progress: Float) {
        LogUtil.debug(tag, "setOpenIng,progress=$progress")
        progressView?.setProgress(progress)
    }

    fun setOpening() {
        LogUtil.debug(tag, "setOpening")
        setProgressState(3)
        setBoxState()
        setOpeningProgress(0f)
    }

    /**
     * State 1 shows only the wait text, 2 only the open text and 3 only the progress bar. Any
     * other value leaves the visibility unchanged.
     */
    fun setProgressState(state: Int) {
        LogUtil.debug(tag, "setProgressState,state=$state")
        when (state) {
            1 -> {
                waitTimeText?.visibility = View.VISIBLE
                openText?.visibility = View.GONE
                progressView?.visibility = View.GONE
            }
            2 -> {
                waitTimeText?.visibility = View.GONE
                openText?.visibility = View.VISIBLE
                progressView?.visibility = View.GONE
            }
            3 -> {
                waitTimeText?.visibility = View.GONE
                openText?.visibility = View.GONE
                progressView?.visibility = View.VISIBLE
            }
            else -> {}
        }
    }

    fun setWaitOpen() {
        LogUtil.debug(tag, "setWaitOpen")
        setProgressState(1)
        setBoxState()
        setWaitTime(null)
    }

    /**
     * A null argument clears the text rather than leaving the old countdown on screen.
     */
    fun setWaitTime(timeText: String?) {
        LogUtil.debug(tag, "setWaitTime,time=$timeText")
        waitTimeText?.text = timeText ?: ""
    }

    fun showBoxOpenDialog(text: String?) {
        if (text == null) return
        if (!ActivityUtils.isActivityAlive(activity)) return
        val dialog = activity?.let { DiamondBoxOpenDialog(it) }
        dialog?.show()
        dialog?.setDesc(text)
    }

    /**
     * Passes rootView to onViewUpdate while items remain and null once the queue is empty, then
     * redraws the count badge and the head's state.
     */
    fun showData() {
        LogUtil.debug(tag, "showData,giftMsgListSize=${giftMsgList.size}")
        val count = giftMsgList.size
        if (count != 0) {
            onViewUpdate?.invoke(rootView)
        } else {
            onViewUpdate?.invoke(null)
        }
        updateGiftCount(count)
        checkBoxState()
    }

    /**
     * Each call starts a new interval. The ticker only calls checkBoxState, which returns early
     * while the list is empty or an open is running. Errors are ignored.
     */
    fun startCheckStateTask() {
        LogUtil.debug(tag, "startCheckStateTask")
        Observable.interval(tickIntervalMillis, TimeUnit.MILLISECONDS)
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<Long> {
                override fun onNext(t: Long) {
                    checkBoxState()
                }

                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
    }

    // Shows the count as an "x" image followed by one image per digit
    fun updateGiftCount(countNum: Int) {
        LogUtil.debug(tag, "updateGiftCount,countNum=$countNum")
        // Counts of 0 and 1 clear the badge, so it only appears when at least two items are
        // queued.
        if (countNum < 2) {
            giftCountLayout?.removeAllViews()
            return
        }
        val text = countNum.toString()

        val xView = ImageView(activity)
        xView.layoutParams = ViewGroup.LayoutParams(
            AppUtil.dp2px(14f),
            AppUtil.dp2px(20f)
        )
        xView.setImageResource(R.drawable.gift_count_x)
        giftCountLayout?.removeAllViews()
        giftCountLayout?.addView(xView)

        // Example: a count of 12 produces an x image followed by images for gift_count_1 and
        // gift_count_2. A digit with no matching drawable falls back to gift_count_0.
        for (index in text.indices) {
            val digit = text.substring(index, index + 1)
            val resId = MyApplication.getAppContext().resources.getIdentifier(
                "gift_count_$digit",
                "drawable",
                "cn.galvivo"
            )
            val imageView = ImageView(activity)
            imageView.layoutParams = ViewGroup.LayoutParams(
                AppUtil.dp2px(14f),
                AppUtil.dp2px(20f)
            )
            if (resId > 0) {
                imageView.setImageResource(resId)
            } else {
                imageView.setImageResource(R.drawable.gift_count_0)
            }
            giftCountLayout?.addView(imageView)
        }
    }

    override fun initView() {
        LogUtil.debug(tag, "initView")
        // All view fields come from this inflation. If activity is null they all stay null, and
        // every later view update becomes a no-op.
        rootView = activity?.layoutInflater?.inflate(R.layout.common_widget_gift_box_and_hot_progress, null)
        normalView = rootView?.findViewById(R.id.cwgbhpl_normal_Pnl)
        giftCountLayout = rootView?.findViewById(R.id.cwgbhpl_giftcount_Ll)
        boxIcon = rootView?.findViewById(R.id.cwgbhpl_gift_iv)
        boxIcon?.setOnClickListener { v ->
            onBoxClick()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        waitTimeText = rootView?.findViewById(R.id.cwgbhpl_waittime_tv)
        openText = rootView?.findViewById(R.id.cwgbhpl_open_tv)
        openText?.setOnClickListener { v ->
            onBoxClick()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        progressView = rootView?.findViewById(R.id.cwgbhpl_progress_PV)

        // Runs from 0 to 1 over 800 ms with a linear interpolator, feeding setOpeningProgress.
        // removeBoxDiamondData sets the bar to 1 when the request finishes.
        progressAnimator = ValueAnimator.ofFloat(0f, 1f)
        progressAnimator?.addUpdateListener { animation ->
            setOpeningProgress(animation.animatedValue as Float)
        }
        progressAnimator?.duration = 800L
        progressAnimator?.interpolator = LinearInterpolator()

        redpackView = rootView?.findViewById(R.id.cwgbhpl_redpack_Ll)
        redpackView?.visibility = View.GONE
        redpackView?.setOnClickListener { v ->
            onBoxClick()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
    }

    override fun onCreateWithBundle(bundle: Bundle?) {
        super.onCreateWithBundle(bundle)
        // Receives redpackView, which is assigned in initView. If initView has not run by this
        // point, the countdown view gets null.
        redPackCountdownView = RedPackCountdownView(activity, redpackView) {
            onBoxClick()
        }
        redPackCountdownView?.onCreateWithBundle(null)
        addModel(redPackCountdownView)

        redPacketDialog = LiveRedPacketDialog(activity)
        redPacketDialog?.onCreateWithBundle(null)
        addModel(redPacketDialog)

        // The ticker starts after the hour boxes are loaded, so its first check already sees the
        // initial queue.
        addLiveHourBoxes()
        startCheckStateTask()
    }

    /**
     * Example: with [A, B] queued, adding C first gives [A, B, C]. The steps below turn that into
     * [A, C, B]. The item on screen stays first and the newest item is next in line.
     */
    fun addItem(giftMsg: IMGiftMsg) {
        LogUtil.debug(tag, "addItem,giftMsg=$giftMsg")
        giftMsgList.add(giftMsg)
        // Keep the current first item in place and put the newest item right after it
        if (giftMsgList.size > 2) {
            val first = giftMsgList.removeAt(0)
            giftMsgList.add(0, giftMsgList.removeAt(giftMsgList.size - 1))
            giftMsgList.add(0, first)
        }
        showData()
    }

    /**
     * The converted boxes are appended and then the whole list is reversed, including anything
     * already queued. Hour boxes [H1, H2] therefore become [H2, H1]. A null box becomes an item
     * with a null id and box_ts 0, which reads as ready at once.
     */
    fun addLiveHourBoxes() {
        LogUtil.debug(tag, "addLiveHourBox")
        if (ValidationUtils.isCollectionNotEmpty(hourBoxes)) {
            val temp = ArrayList<IMGiftMsg>()
            for (box in hourBoxes!!) {
                val msg = IMGiftMsg().apply {
                    this.box_id = box?.box_id
                    this.box_ts = box?.box_ts ?: 0
                    this.kind = box?.kind
                    this.u = box?.user
                }
                temp.add(msg)
            }
            giftMsgList.addAll(temp)
            giftMsgList.reverse()
        }
        // showData runs even when there are no hour boxes, so onViewUpdate receives null for an
        // empty queue.
        showData()
    }
}
