/*
 * Drives the host side of a live-room PK: it calls the PK endpoints on ApiClient, keeps the
 * current round in pkModel, and reports every visible change through the PkPresenterV2CallBack
 * lambdas. Server answers, IM-driven calls and four Runnables on a main-looper Handler all feed
 * updateLivePkInfo, which sets pkModel.pkStatus; updateViews then turns that status into UI calls
 * and timers. Status 1 is set by initPkModel, 2 by onMatchSuccess, 3 for a PK that has not
 * finished and 4 once isPkFinish() holds. onCreate must run first, because handler and pkModel are
 * null until then and every call on them is skipped. The shared
 * LiveUserInfoCache.liveParam.live_pk record is both read and written here, so other holders of
 * that cache see these changes.
 */
package cn.galvivo.modules.live_trtc.presenter

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import cn.galvivo.modules.live_trtc.bean.LiveIMPkConnect
import cn.galvivo.modules.live_trtc.bean.LivePkContributionList
import cn.galvivo.modules.live_trtc.bean.LivePkContributionModel
import cn.galvivo.modules.live_trtc.bean.LivePkInfoV2
import cn.galvivo.modules.live_trtc.bean.LivePkPlayersBeanClient
import cn.galvivo.modules.live_trtc.bean.LivePkRecords
import cn.galvivo.modules.live_trtc.bean.PKPreconditionBean
import cn.galvivo.modules.live_trtc.ui.dialog.ThreeActionCallbacks
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.net.ServerHandler
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ToastUtils2
import api.ApiClient
import app.base.mvp.BaseViewModel
import app.richtext.TimeFormatUtils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Constructor values are only copied into mutable fields; no request or timer starts until
 * onCreate, and roomId may be null, in which case it reaches the endpoints as the string "null".
 */
class PkPresenterV2(
    activity: Activity?,
    hostId: Int,
    roomId: Int?,
    pkSwitch: Boolean?,
    isHost: Boolean?,
    callback: PkPresenterV2CallBack?
) : BaseViewModel() {
    var activity: Activity? = activity
        private set
    /**
     * Created in onCreate on the main looper, so each of the four Runnables below runs on the UI
     * thread and can touch pkModel without locking.
     */
    var handler: Handler? = null
        private set
    private var hostId: Int = hostId
    var roomId: Int? = roomId
        private set
    private var pkSwitch: Boolean? = pkSwitch
    private var isHost: Boolean? = isHost
    var callback: PkPresenterV2CallBack? = callback
        private set
    private val tag = PkPresenterV2::class.java.simpleName
    /**
     * Holds pkInfo, pkStatus and isPkStartAnimationShow; initPkModel swaps in a fresh
     * LivePkInfoV2, so its data is discarded on every reset.
     */
    var pkModel: PkModel? = null
        private set
    var pkMode = 1
    /*pk方式 1 匹配*/
    private var connectList: MutableList<LiveIMPkConnect>? = null

    /**
     * Keeps onShowPkResultAnim to one call per round while repeated status-3 refreshes see result
     * == true; statuses 1 and 4 clear it so the next round can show it again.
     */
    private var resultShown: Boolean = false

    /**
     * The handler must exist before initPkModel's callers post timers; pkModel is created here and
     * initPkModel then fills it with a fresh pkInfo and status 1.
     */
    override fun onCreate() {
        LogUtil.d(tag, "onCreate")
        super.onCreate()
        handler = Handler(Looper.getMainLooper())
        pkModel = PkModel()
        initPkModel()
    }

    /**
     * destroy() stops the three PK timers but not the invite timeout, so that one is removed here
     * as well; pkMode returns to its starting value 1.
     */
    override fun onDestroy() {
        LogUtil.d(tag, "onDestroy")
        super.onDestroy()
        destroy()
        connectList?.clear()
        connectList = null
        pkMode = 1
        handler?.removeCallbacks(inviteTimeoutRunnable)
    }

    /**
     * After this, callback is null, so any network result or timer still arriving is ignored by
     * the UI; the invite timeout stays pending if only this method is called.
     */
    fun destroy() {
        LogUtil.d(tag, "destroy")
        callback = null
        activity = null
        handler?.removeCallbacks(pkCountDownRunnable)
        handler?.removeCallbacks(pkResultRunnable)
        handler?.removeCallbacks(pkTotalRunnable)
    }

    /**
     * Puts the model back to status 1 with empty pkInfo and clears the start-animation flag, so
     * onShowPkView fires again for the next running PK; it also writes screen_pk_status 1 into the
     * shared cache.
     */
    private fun initPkModel() {
        LogUtil.d(tag, "initPkModel,pkModel=$pkModel")
        if (pkModel == null) {
            pkModel = PkModel()
        }
        pkModel?.pkInfo = LivePkInfoV2()
        pkModel?.isPkStartAnimationShow = false

        pkModel?.pkStatus = 1
        LiveUserInfoCache.liveParam?.live_pk?.screen_pk_status = 1

    }

    /**
     * On state 200 the model is reset, the invite timeout stopped and onPkDialogOpen refreshes the
     * views; the onRefreshPkDialogStatus and onSetPkBg callbacks then fire a second time with
     * status 1. Callers always get a synthetic BaseResponse: state 200 and "ok" on success, state
     * -1 with the server or exception message otherwise, and on failure the model is left
     * untouched.
     */
    fun cancelLivePk(onResult: ((BaseResponse<Boolean>) -> Unit)? = null) {
        LogUtil.d(tag, "cancelLivePk,roomId=$roomId")
        ApiClient.getInstance().getOrCreateApiService()
            .cancelPk()
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<Any>> {
                // The Disposable goes to the base class through addSubscribe, the same as in every
                // request in this class.
                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                override fun onComplete() {
                }

                override fun onNext(t: BaseResponse<Any>) {
                    LogUtil.d(tag, "cancelLivePk,onNext,t=$t,roomId=$roomId")
                    if (t.state == 200) {
                        resetPkModel()
                        handler?.removeCallbacks(inviteTimeoutRunnable)
                        onPkDialogOpen()

                        val status: Int? = pkModel?.pkStatus
                        status?.let {
                            callback?.onRefreshPkDialogStatus?.invoke(it)
                            callback?.onSetPkBg?.invoke(it)
                        }

                        val originResponse = BaseResponse<Boolean>()
                        originResponse.state = 200
                        originResponse.msg = "ok"
                        onResult?.invoke(originResponse)
                    } else {
                        val originResponse = BaseResponse<Boolean>()
                        originResponse.state = -1
                        originResponse.msg = t.msg
                        onResult?.invoke(originResponse)
                    }
                }

                override fun onError(e: Throwable) {
                    LogUtil.d(tag, "cancelLivePk,onError,error=${e.message},roomId=$roomId")
                    LogUtil.e(e)
                    val originResponse = BaseResponse<Boolean>()
                    originResponse.state = -1
                    originResponse.msg = e.message ?: "error"
                    onResult?.invoke(originResponse)
                }

            })

    }

    /**
     * Used by the invite timeout: drops any partial round and pushes status 1 (hide PK view) to
     * the UI.
     */
    fun resetViews() {
        initPkModel()
        updateViews()
    }

    /**
     * Returns without ever invoking onResult when the user is not host or pkId is null or empty,
     * so callers must not wait on a reply in those cases.
     */
    fun getLivePkContributionList(
        pkId: String?,
        onResult: ((BaseResponse<List<LivePkContributionModel>>) -> Unit)?
    ) {
        LogUtil.d(tag, "getLivePkContributionList,pkId=$pkId,roomId=$roomId")
        if (!isHostUser()) {
            return
        }
        if (TextUtils.isEmpty(pkId)) {
            return
        }
        ApiClient.getInstance().getOrCreateApiService()
            .getPkContributionList(
                "$roomId",
                pkId, "0", "1000"
            )
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<LivePkContributionList>> {
                override fun onSubscribe(d: Disposable) {
                    LogUtil.d(
                        tag, "getLivePkContributionList,RequestManager,getLivePkContributionList," +
                            "onSubscribe,roomId=$roomId"
                    )
                    addSubscribe(d)
                }

                override fun onComplete() {
                    LogUtil.d(
                        tag,
                        "getLivePkContributionList,RequestManager,getLivePkContributionList,onComplete,roomId=$roomId"
                    )
                }

                override fun onNext(t: BaseResponse<LivePkContributionList>) {
                    LogUtil.d(
                        tag,
                        "getLivePkContributionList,RequestManager,getLivePkContributionList,onNext,roomId=$roomId,t=$t"
                    )
                    // Only ranking_list and state are copied; the server's msg is not passed on in
                    // the success path.
                    val originResponse = BaseResponse<List<LivePkContributionModel>>()
                    originResponse.data = t.data?.ranking_list
                    originResponse.state = t.state
                    onResult?.invoke(originResponse)
                }

                override fun onError(e: Throwable) {
                    LogUtil.e(e)
                    LogUtil.d(
                        tag, "getLivePkContributionList,RequestManager,getLivePkContributionList,onError,roomId=$roomId," +
                            "error=${e.message}"
                    )

                    val originResponse = BaseResponse<List<LivePkContributionModel>>()
                    originResponse.msg = e.message ?: "server error"
                    originResponse.state = -1
                    onResult?.invoke(originResponse)
                }

            })
    }

    /**
     * Host only, with no callback for others; on success the server response is passed through
     * unchanged, on error a state -1 response carries the exception message.
     */
    fun getLivePkUserRecords(onResult: ((BaseResponse<LivePkRecords>) -> Unit)?) {
        LogUtil.d(tag, "getLivePkUserRecords,pkModel=$pkModel")
        if (!isHostUser()) {
            return
        }
        ApiClient.getInstance().getOrCreateApiService()
            .getPkRecords(
                "$roomId", "0", hostId, "1000"
            )
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<LivePkRecords>> {
                override fun onSubscribe(d: Disposable) {
                    LogUtil.d(
                        tag, "getLivePkUserRecords,RequestManager,getLivePkUserRecords," +
                            "onSubscribe,roomId=$roomId"
                    )
                    addSubscribe(d)
                }

                override fun onComplete() {
                    LogUtil.d(
                        tag,
                        "getLivePkUserRecords,RequestManager,getLivePkUserRecords," +
                            "onComplete,roomId=$roomId"
                    )
                }

                override fun onNext(t: BaseResponse<LivePkRecords>) {
                    LogUtil.d(
                        tag, "getLivePkUserRecords,RequestManager,getLivePkUserRecords," +
                            "onNext,roomId=$roomId,t=$t"
                    )
                    onResult?.invoke(t)
                }

                override fun onError(e: Throwable) {
                    LogUtil.e(e)
                    LogUtil.d(
                        tag, "getLivePkUserRecords,RequestManager,getLivePkUserRecords," +
                            "onError,roomId=$roomId,error=${e.message}"
                    )
                    val originResponse = BaseResponse<LivePkRecords>()
                    originResponse.state = -1
                    originResponse.msg = e.message ?: "error"
                    onResult?.invoke(originResponse)
                }

            })
    }

    /**
     * isAccept becomes "accept" or "refuse"; the sender id and pk_id come from the IM message, and
     * a null value is sent as the string "null" by the string templates.
     */
    fun endPkApplyAnswer(
        msg: LiveIMPkConnect,
        isAccept: Boolean, onResult: ((BaseResponse<String>) -> Unit)?
    ) {
        LogUtil.d(tag, "endPkApplyAnswer")
        val accept = if (isAccept) "accept" else "refuse"
        ApiClient.getInstance().getOrCreateApiService()
            .endPk(
                "${msg.user_info?.id}",
                accept,
                "${msg.pk_id}"
            )
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<String>> {
                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                override fun onComplete() {
                }

                override fun onNext(t: BaseResponse<String>) {
                    LogUtil.d(tag, "endPkApplyAnswer,onNext,t=$t")
                    onResult?.invoke(t)
                }

                override fun onError(e: Throwable) {
                    LogUtil.d(tag, "endPkApplyAnswer,onError,error=${e.message},roomId=$roomId")
                    LogUtil.e(e)
                    val originResponse = BaseResponse<String>()
                    originResponse.state = -1
                    originResponse.msg = e.message ?: "error"
                    onResult?.invoke(originResponse)
                }

            })
    }

    /**
     * Passes the server response straight to onResult; only a transport error is turned into a
     * state -1 response.
     */
    fun livePkSendFailGift(
        receiver: Int,
        giftId: Int,
        giftNum: Int,
        onResult: ((BaseResponse<String>) -> Unit)?
    ) {
        LogUtil.d(tag, "livePkSendFailGift")
        ApiClient.getInstance()
            .getOrCreateApiService()
            .sendPkJoke(
                giftId, receiver,
                giftNum
            )
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<String>> {
                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                override fun onComplete() {
                }

                override fun onNext(t: BaseResponse<String>) {
                    LogUtil.d(tag, "livePkSendFailGift,onNext,t=$t")
                    onResult?.invoke(t)
                }

                override fun onError(e: Throwable) {
                    LogUtil.d(tag, "livePkSendFailGift,onError,error=${e.message},roomId=$roomId")
                    LogUtil.e(e)
                    val originResponse = BaseResponse<String>()
                    originResponse.state = -1
                    originResponse.msg = e.message ?: "error"
                    onResult?.invoke(originResponse)
                }

            })

    }

    /**
     * Refreshes only when the status is one of 1 to 4; a null model or any other status leaves the
     * UI unchanged.
     */
    fun onPkDialogOpen() {
        LogUtil.d(tag, "onPkDialogOpen,pkModel=$pkModel")
        when (pkModel?.pkStatus) {
            1,
            2,
            3,
            4 -> {
                updateViews()
            }
        }
    }

    fun removeInvitePkTimer() {
        LogUtil.d(tag, "removeInvitePkTimer")
        handler?.removeCallbacks(inviteTimeoutRunnable)
    }

    /**
     * Reports the end of a PK without telling anyone the outcome: a success is ignored and an
     * error is only logged.
     */
    fun reportPkResult(pkId: Int) {
        ApiClient.getInstance().getOrCreateApiService()
            .reportPkEnd(pkId)
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<EmptyResponse?>> {
                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                override fun onComplete() {
                }

                override fun onNext(t: BaseResponse<EmptyResponse?>) {
                }

                override fun onError(e: Throwable) {
                    LogUtil.e(e)
                }

            })

    }

    /**
     * Like initPkModel but also stops the countdown, result and total timers and clears
     * pk_host_right in the cache; the invite timeout is not touched here.
     */
    private fun resetPkModel() {
        LogUtil.d(tag, "resetPkModel")
        initPkModel()
        handler?.removeCallbacks(pkCountDownRunnable)
        handler?.removeCallbacks(pkResultRunnable)
        handler?.removeCallbacks(pkTotalRunnable)
        LiveUserInfoCache.liveParam?.live_pk?.pk_host_right = null
    }

    /**
     * Type 2 alone also marks the shared screen_pk_status as 2; updateViews then hides the PK view
     * because status 2 has no view of its own.
     */
    fun onMatchSuccess(type: Int) {
        pkModel?.pkStatus = 2
        if (type == 2) {
            LiveUserInfoCache.liveParam?.live_pk?.screen_pk_status = 2
        }
        updateViews()
    }

    /**
     * Posted 30 s after a successful invite; it acts only while the status is still 1 or 2, that
     * is when no PK info has moved the round to 3 or 4 in the meantime.
     */
    private val inviteTimeoutRunnable = Runnable {
        if (pkModel?.pkStatus == 1 || pkModel?.pkStatus == 2) {
            ToastUtils2.showShortToast("对方无应答")
            resetViews()
        }
    }

    /**
     * Ticks pkInfo.result_time down once a second and shows it already decremented. Example:
     * result_time 12 shows formatDuration(11) and stores 11; the ticks that store 10 down to 1
     * also raise the last-seconds countdown unless result is true. On the tick that finds 0 the
     * chain stops posting and asks checkCurrentLivePkStatus instead.
     */
    private val pkCountDownRunnable = object : Runnable {
        override fun run() {
            LogUtil.d(tag, "pkCountDownRunnable,run,pkModel=$pkModel")
            val resultTime = pkModel?.pkInfo?.result_time ?: 0L
            if (resultTime > 0) {
                val resultTime2 = resultTime - 1L
                val strTime = TimeFormatUtils.formatDuration(resultTime2)
                callback?.onUpdatePkCountDown?.invoke(strTime)
                pkModel?.pkInfo?.result_time = resultTime2
                // The range 1..10 is checked on the value after the decrement, so the
                // last-countdown callback sees 10, 9 … 1 but never 0.
                if (resultTime2 in 1..10 && pkModel?.pkInfo?.result != true) {
                    showPkScreenLastCountDown(resultTime2.toInt())
                }
                // Only this branch reposts, so the chain ends as soon as result_time reaches 0;
                // updateViews restarts it for each status-3 refresh.
                handler?.postDelayed(this, 1000L)
            } else {
                checkCurrentLivePkStatus()
            }
        }
    }

    /**
     * Counts pkInfo.finish_time down one per second; when it finds 0 it marks the cached live_pk
     * as finished (result_time 0, result true) and feeds that cached object, not pkModel.pkInfo,
     * to updateLivePkInfo. Example: finish_time 3 takes three reposts (2, 1, 0) and the fourth run
     * finalizes. If the cache holds no live_pk, updateLivePkInfo gets null and nothing changes.
     */
    private val pkTotalRunnable = object : Runnable {
        override fun run() {
            LogUtil.d(tag, "pkTotalRunnable,run,pkModel=$pkModel")
            var timeTotal = pkModel?.pkInfo?.finish_time ?: 0
            if (timeTotal > 0) {
                timeTotal--
                pkModel?.pkInfo?.finish_time = timeTotal
                handler?.postDelayed(this, 1000L)
                return
            }
            LiveUserInfoCache.liveParam?.live_pk?.result_time = 0
            LiveUserInfoCache.liveParam?.live_pk?.result = true
            updateLivePkInfo(LiveUserInfoCache.liveParam?.live_pk)
        }
    }

    /**
     * Runs when a finished round's result display ends: hides the PK view, passes the finished
     * pkInfo to onShowPkStartAnim, reports the end if this user is the room host, and resets the
     * model to status 1. updateViews is not called, so the dialog and background callbacks are not
     * refreshed here.
     */
    private val pkResultRunnable = object : Runnable {
        override fun run() {
            LogUtil.d(tag, "pkResultRunnable,run,pkModel=$pkModel")
            callback?.onHidePkView?.invoke()
            pkModel?.pkInfo?.let { callback?.onShowPkStartAnim?.invoke(it) }

            // host_id in the cache is a string, so the current user id is converted to a string
            // before comparing; a pk_id missing from pkInfo is reported as 0.
            if (LiveUserInfoCache.liveParam?.host_id == ServerHandler.getCurrentUserId().toString()) {
                val pkId: Int = pkModel?.pkInfo?.pk_id ?: 0
                reportPkResult(pkId)
            }

            resetPkModel()
        }
    }

    /**
     * The number is wrapped in Observable.just and sent through the same RxSchedulers transformer
     * as the requests, so onShowLastCountDown is delivered through that scheduler chain instead of
     * inline in the timer tick.
     */
    fun showPkScreenLastCountDown(time: Int) {
        LogUtil.d(tag, "showPkScreenLastCountDown,time=$time")
        Observable.just(time)
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<Int> {
                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                override fun onComplete() {
                }

                override fun onNext(t: Int) {
                    t?.let { callback?.onShowLastCountDown?.invoke(it) }
                }

                override fun onError(e: Throwable) {
                    LogUtil.e(e)
                }

            })
    }

    /**
     * For a non-host, getLivePkUserRecords returns early, so nothing is shown at all; for a host,
     * null data (including any error) produces a toast with the response message.
     */
    fun getPkRecords() {
        LogUtil.d(tag, "getPkRecords")
        getLivePkUserRecords { response ->
            val data = response.data
            if (data != null) {
                callback?.onShowPkRecords?.invoke(data)
            } else {
                ToastUtils2.showShortToast(activity, response.msg)
            }
        }
    }

    /**
     * Only the host asks the server whether the round is over; for other users the countdown just
     * stops at 0. Data from the server replaces the cached live_pk and is applied. An empty answer
     * or a network error instead forces the cached record to finished (result_time 0, result
     * true), so the host's round still ends locally.
     */
    private fun checkCurrentLivePkStatus() {
        LogUtil.d(tag, "checkCurrentLivePkStatus,pkModel=$pkModel,isHost=$isHost")
        if (isHost != true) {
            return
        }
        val pkInfo = pkModel?.pkInfo ?: return
        val pkId = pkInfo.pk_id
        ApiClient.getInstance().getOrCreateApiService()
            .checkPk(
                "$roomId",
                "$pkId"
            )
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<LivePkInfoV2>> {
                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                    LogUtil.d(
                        tag,
                        "checkPkFinished,RequestManager,checkLivePkFinished," +
                            "onSubscribe,pkModel=$pkModel"
                    )
                }

                override fun onComplete() {
                    LogUtil.d(
                        tag,
                        "checkPkFinished,RequestManager,checkLivePkFinished," +
                            "onComplete,pkModel=$pkModel"
                    )
                }

                override fun onNext(response: BaseResponse<LivePkInfoV2>) {
                    LogUtil.d(
                        tag,
                        "checkPkFinished,RequestManager,checkLivePkFinished,onNext,data=$response," +
                            "pkModel=$pkModel"
                    )
                    if (response.data != null) {
                        LiveUserInfoCache.liveParam?.live_pk = response.data
                        updateLivePkInfo(response.data)
                    } else {
                        LiveUserInfoCache.liveParam?.live_pk?.result_time = 0
                        LiveUserInfoCache.liveParam?.live_pk?.result = true
                        updateLivePkInfo(LiveUserInfoCache.liveParam?.live_pk)
                    }
                }

                override fun onError(e: Throwable) {
                    LogUtil.e(e)
                    LogUtil.d(
                        tag,
                        "checkPkFinished,RequestManager,checkLivePkFinished,onError,error=${e.message}," +
                            "pkModel=$pkModel"
                    )
                    LiveUserInfoCache.liveParam?.live_pk?.result_time = 0
                    LiveUserInfoCache.liveParam?.live_pk?.result = true
                    updateLivePkInfo(LiveUserInfoCache.liveParam?.live_pk)
                }
            })
    }

    /**
     * Uses a Single, so there is only success or error. On success the data, which may be null,
     * goes to onPkPrecondition together with the caller's arguments whatever the response state;
     * on error only a toast appears and callbacks is never invoked.
     */
    fun getPkPrecondition(
        typeCode: Int,
        count: Int,
        player: LivePkPlayersBeanClient?,
        callbacks: ThreeActionCallbacks?
    ) {
        ApiClient.getInstance().getOrCreateApiService()
            .getPkPrecondition()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<PKPreconditionBean>> {

                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                override fun onSuccess(t: BaseResponse<PKPreconditionBean>) {
                    LogUtil.d(tag, "getPKPrecondition, res = $t")
                    callback?.onPkPrecondition?.invoke(
                        t.data, typeCode, count,
                        player, callbacks
                    );
                }

                override fun onError(e: Throwable) {
                    LogUtil.d(tag, "getPKPrecondition, onError, error=${e.message}")
                    LogUtil.e(e)
                    ToastUtils2.showShortToast("请求失败，请检查网络")
                }

            });
    }

    /**
     * Builds one flat list: current players first with userType 1, then recommended players with
     * userType 2, and showTip 1 on the first recommended one. Example: players [A, B],
     * recommend_players [C, D] gives A(1), B(1), C(2, tip), D(2). A non-200 state or null data
     * yields an empty list that is still reported with state 200.
     */
    fun getPkPlayersList(onResult: ((BaseResponse<List<LivePkPlayersBeanClient?>?>) -> Unit)?) {
        ApiClient.getInstance().getOrCreateApiService()
            .getPkPlayers(hostId)
            .map({
                val originList = mutableListOf<LivePkPlayersBeanClient?>()
                if (it.state == 200) {
                    it.data?.let { livePkPlayers ->
                        val players = livePkPlayers.players
                        val list = livePkPlayers.recommend_players
                        val listSize = players?.size ?: 0
                        if (listSize != 0) {
                            players?.forEach { playersBean ->
                                val item = LivePkPlayersBeanClient()
                                item.player = playersBean
                                item.userType = 1
                                originList.add(item)
                            }
                        }
                        list?.let { nullableList ->
                            nullableList.forEach { playersBean ->
                                val indexOf = nullableList.indexOf(playersBean)
                                val item = LivePkPlayersBeanClient()
                                item.player = playersBean
                                item.userType = 2
                                if (indexOf == 0) {
                                    item.showTip = 1
                                }
                                originList.add(item)
                            }
                        }
                    }
                }
                originList
            })
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<List<LivePkPlayersBeanClient?>?> {
                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                override fun onComplete() {
                }

                // The list has already been built in map, so the caller always gets state 200
                // here, and only a thrown error leads to state -1.
                override fun onNext(t: List<LivePkPlayersBeanClient?>) {
                    LogUtil.d(tag, "getPkPlayersList,onNext,t=$t")
                    onResult?.invoke(BaseResponse<List<LivePkPlayersBeanClient?>?>().apply {
                        state = 200
                        data = t
                    })
                }

                override fun onError(e: Throwable) {
                    LogUtil.d(tag, "cancelLivePk,onError,error=${e.message},roomId=$roomId")
                    LogUtil.e(e)
                    val originResponse = BaseResponse<List<LivePkPlayersBeanClient?>?>()
                    originResponse.state = -1
                    originResponse.msg = e.message ?: "error"
                    onResult?.invoke(originResponse)
                }

            })
    }

    /**
     * A null isHost counts as not host, the same as false.
     */
    fun isHostUser(): Boolean {
        return isHost == true
    }

    /**
     * Central entry for PK state, called by server checks, the total timer and, judging by its
     * public use, other callers of this class. A null pkInfo is ignored, and so is one whose ts is
     * older than the stored one (stored 100: incoming 99 is dropped, 100 or more is applied). An
     * update for the last finished pk_id is dropped after a reset to status 1, so a finished round
     * cannot come back. Finished info sets status 4 and records pre_pk_id; otherwise status 3 and
     * onShowPkView fire once per model.
     */
    fun updateLivePkInfo(pkInfo: LivePkInfoV2?) {
        LogUtil.d(tag, "updateLivePkInfo,pkInfo=$pkInfo")
        if (pkInfo == null) {
            return
        }
        val timeStamp = pkInfo.ts
        val timeStampBefore = pkModel?.pkInfo?.ts ?: 0L
        LogUtil.d(
            tag,
            "updateLivePkInfo,timeStamp=$timeStamp,timeStampBefore=$timeStampBefore"
        )
        if (timeStamp < timeStampBefore) {
            return
        }
        if (LiveUserInfoCache.liveParam?.pre_pk_id == pkInfo.pk_id) {
            if (pkModel?.pkStatus == 1) {
                return
            }
        }
        // The new info replaces the old one before any timer is posted, so the countdown and total
        // timers read its result_time and finish_time.
        pkModel?.pkInfo = pkInfo
        if (pkInfo.isPkFinish()) {
            pkModel?.pkStatus = 4
            LiveUserInfoCache.liveParam?.pre_pk_id = pkInfo.pk_id
            when (pkInfo.pk_type) {
                2, 3 -> {
                    LiveUserInfoCache.liveParam?.live_pk?.screen_pk_status = 4
                }
            }
        } else {
            pkModel?.pkStatus = 3
            when (pkInfo.pk_type) {
                2, 3 -> {
                    LiveUserInfoCache.liveParam?.live_pk?.screen_pk_status = 3
                }
            }
            pkModel?.let {
                if (!it.isPkStartAnimationShow) {
                    callback?.onShowPkView?.invoke(pkInfo)
                    it.isPkStartAnimationShow = true
                }
            }
        }
        // Removing before posting keeps a single total-timer chain; without it each update would
        // add another chain and finish_time would fall several seconds per second.
        if (!pkInfo.isPkFinish()) {
            handler?.removeCallbacks(pkTotalRunnable)
            handler?.post(pkTotalRunnable)
        }
        updateViews()
    }

    /**
     * Turns pkStatus into UI calls and returns at once if pkModel is null. Status 3 restarts the
     * countdown one second later and shows the PK view on every call. Status 4 shows the view and
     * the result, stops the countdown and any pending result runnable, then schedules
     * pkResultRunnable. All statuses, including unknown ones, end with the dialog and background
     * refresh.
     */
    fun updateViews() {
        LogUtil.d(tag, "updateViews,pkModel=$pkModel")
        val pkInfo = pkModel?.pkInfo
        val pkStatus = pkModel?.pkStatus ?: return
        when (pkStatus) {
            1 -> {
                resultShown = false
                callback?.onHidePkView?.invoke()
            }
            2 -> {
                callback?.onHidePkView?.invoke()
            }
            3 -> {
                handler?.removeCallbacks(pkCountDownRunnable)
                // The earlier removeCallbacks drops a pending tick, so repeated refreshes never
                // run two countdown chains at once.
                handler?.postDelayed(pkCountDownRunnable, 1000L)
                callback?.onShowPkView?.invoke(pkInfo)
                if (pkInfo?.result == true && !resultShown) {
                    resultShown = true
                    callback?.onShowPkResultAnim?.invoke(pkInfo)
                }
            }
            4 -> {
                resultShown = false
                callback?.onShowPkView?.invoke(pkInfo!!)
                callback?.onPkViewResult?.invoke(pkInfo!!)
                handler?.removeCallbacks(pkCountDownRunnable)
                handler?.removeCallbacks(pkResultRunnable)
                val pkType = pkModel?.pkInfo?.pk_type
                // Multiplying by 1L makes the value a Long before it is scaled to milliseconds.
                // Example: show_view_time 5 delays the result by 5000 ms for pk_type 1; a missing
                // value gives 0 and an immediate run.
                val showResultTime = (pkModel?.pkInfo?.pk_result?.show_view_time ?: 0) * 1L
                when (pkType) {
                    1 -> {
                        callback?.onUpdatePkCountDown?.invoke("00:00")
                        handler?.postDelayed(pkResultRunnable, showResultTime * 1000)
                    }
                    // Types 2 and 3 skip the result display delay; post still queues the runnable
                    // after the current message. Any other pk_type schedules nothing, so the model
                    // stays at status 4.
                    2, 3 -> {
                        handler?.post(pkResultRunnable)
                    }
                }
            }
            else -> {}
        }
        callback?.onRefreshPkDialogStatus?.invoke(pkStatus)
        callback?.onSetPkBg?.invoke(pkStatus)
    }

    /**
     * The PK entry is shown only when both isHost and pkSwitch are true; null counts as false for
     * each.
     */
    fun checkPkOpen() {
        LogUtil.d(tag, "checkPkOpen,is_host=$isHost,pk_switch=$pkSwitch")
        callback?.onShowPkBg?.invoke((isHost == true && pkSwitch == true))
    }

    /**
     * Sends an "apply" invite. onResult runs first; then, on state 200, any pending invite timeout
     * is replaced by a fresh 30 s one, so only the latest invite can time out.
     */
    fun invitePk(type: Int, userId: String, onResult: ((BaseResponse<String?>?) -> Unit)?) {
        LogUtil.d(tag, "invitePk")
        ApiClient.getInstance().getOrCreateApiService()
            .invitePk(
                userId,
                "apply",
                hostId,
                "$type"
            )
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<String?>?> {
                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                override fun onComplete() {
                }

                override fun onNext(t: BaseResponse<String?>) {
                    LogUtil.d(tag, "invitePk,onNext,t=$t")
                    onResult?.invoke(t)
                    if (t?.state == 200) {
                        handler?.removeCallbacks(inviteTimeoutRunnable)
                        handler?.postDelayed(inviteTimeoutRunnable, 30 * 1000L)
                    }
                }

                override fun onError(e: Throwable) {
                    LogUtil.d(tag, "invitePk,onError,error=${e.message},roomId=$roomId")
                    LogUtil.e(e)
                    val originResponse = BaseResponse<String?>()
                    originResponse.state = -1
                    originResponse.msg = e.message ?: "error"
                    onResult?.invoke(originResponse)
                }

            })
    }

    /**
     * Ends the PK using the opponent id in pk_host_right and the current pk_id from pkModel; if
     * either is missing, the string "null" is sent.
     */
    fun endPkApply(onResult: ((BaseResponse<String?>?) -> Unit)?) {
        LogUtil.d(tag, "endPkApply")
        ApiClient.getInstance().getOrCreateApiService()
            .endPk(
                "${pkModel?.pkInfo?.pk_host_right?.id}",
                "apply",
                "${pkModel?.pkInfo?.pk_id}"
            )
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<String?>?> {
                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                override fun onComplete() {
                }

                override fun onNext(t: BaseResponse<String?>) {
                    LogUtil.d(tag, "endPkApply,onNext,t=$t")
                    onResult?.invoke(t)
                }

                override fun onError(e: Throwable) {
                    LogUtil.d(tag, "endPkApply,onError,error=${e.message},roomId=$roomId")
                    LogUtil.e(e)
                    val originResponse = BaseResponse<String?>()
                    originResponse.state = -1
                    originResponse.msg = e.message ?: "error"
                    onResult?.invoke(originResponse)
                }

            })
    }

    /**
     * Answers an invite through the same invitePk endpoint with "accept" or "refuse" and the
     * message's pk_type. No invite timeout is started here.
     */
    fun answerInvitePk(
        msg: LiveIMPkConnect,
        isAccept: Boolean,
        onResult: ((BaseResponse<String?>?) -> Unit)?
    ) {
        LogUtil.d(tag, "answerInvitePk")
        val accept = if (isAccept) "accept" else "refuse"
        if (isAccept) {
            // other_user_id is written to the cache before the request is sent, so it stays set
            // even if the answer then fails.
            LiveUserInfoCache.liveParam?.other_user_id = msg.user_info?.id
        }
        ApiClient.getInstance().getOrCreateApiService()
            .invitePk(
                "${msg.user_info?.id}",
                accept,
                hostId,
                "${msg.pk_type}"
            )
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<String?>?> {
                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                override fun onComplete() {
                }

                override fun onNext(t: BaseResponse<String?>) {
                    onResult?.invoke(t)
                }

                override fun onError(e: Throwable) {
                    LogUtil.e(e)
                    val originResponse = BaseResponse<String?>()
                    originResponse.state = -1
                    originResponse.msg = e.message ?: "error"
                    onResult?.invoke(originResponse)
                }

            })
    }

    /** The type of the last match asked for; the PK panel's retry asks for it again. */
    private var matchType = 1

    /**
     * Repeats the last match with the type stored in matchType; it starts at 1 until
     * startMatchPkUser has been called once.
     */
    fun retry() {
        startMatchPkUser(matchType)
    }

    /**
     * matchType is stored before the request, so retry repeats this type even when this attempt
     * fails. State 200 moves the model to status 2 via onMatchSuccess. Any other state only shows
     * the server message as a toast, and a network error is only logged, leaving the status as it
     * was.
     */
    fun startMatchPkUser(type: Int) {
        matchType = type
        ApiClient.getInstance().getOrCreateApiService()
            .matchPk(
                type,
                hostId
            )
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<Any?>?> {
                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                override fun onComplete() {
                }

                override fun onNext(t: BaseResponse<Any?>) {
                    LogUtil.d(tag, "startMatchPkUser,onNext,t=$t")
                    if (t?.state == 200) {
                        pkMode = 1
                        onMatchSuccess(type)
                    } else {
                        t?.msg?.let { ToastUtils2.showShortToast(it) }
                    }
                }

                override fun onError(e: Throwable) {
                    LogUtil.d(tag, "startMatchPkUser,onError,error=${e.message}")
                    LogUtil.e(e)
                }

            })
    }

}
