/*
 * Holds one user's mic-request or connecting state and, for four waiting states, starts a single
 * 30-second timer that reports the item back to its listener when it fires. The private Disposable
 * links startTimer and dispose: startTimer stores the running subscription and cancels any earlier
 * one, and dispose cancels it. Any other state starts nothing.
 */
package cn.galvivo.modules.live_trtc.model_view

import cn.galvivo.modules.live_trtc.bean.LiveUserInfo
import cn.galvivo.util.LogUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * As a data class, equals, hashCode and copy use only the three constructor values; the timer
 * handle declared in the body is not part of them.
 */
data class LiveMaiStateItem (var maiState: String? = null, var user: LiveUserInfo? = null, var timerCallBack: LiveMaiStateListener? = null) {
    /**
     * The only handle to the pending timer. It is null until the first subscribe and is never
     * reset to null.
     */
    private var hostAgreeOrInviteDisposable: Disposable? = null

    fun startTimer() {
        LogUtil.d("LiveModelViewOnMai", "LiveMaiStateItem,startTimer")
        // With no else branch, any other state, including null, starts no timer and leaves an
        // earlier timer running.
        when (maiState) {
            "apply_up_audio_mai", "apply_up_video_mai"
                , "connecting_audio", "connecting_video" -> {
                // Emits a single 0 after 30 seconds and then completes. With no scheduler given,
                // RxJava runs it on its computation scheduler, so the callback does not arrive on
                // the main thread.
                Observable.timer(30_000, TimeUnit.MILLISECONDS)
                        .subscribe(object : Observer<Long> {
                            override fun onError(e: Throwable) {
                                LogUtil.d("LiveModelViewOnMai", "LiveMaiStateItem,hostAgreeOrInviteDisposable,onError,error=" + e.message)
                                LogUtil.e(e)
                            }

                            override fun onNext(t: Long) {
                                LogUtil.d("LiveModelViewOnMai", "LiveMaiStateItem,hostAgreeOrInviteDisposable,t=" + t)
                                // Passes the item itself, so the listener reads maiState and user
                                // as they are when the timer fires, not as they were at start.
                                timerCallBack?.onMaiStateChanged(this@LiveMaiStateItem)
                            }

                            override fun onComplete() {
                                LogUtil.d("LiveModelViewOnMai", "LiveMaiStateItem,hostAgreeOrInviteDisposable,onComplete")
                            }

                            override fun onSubscribe(d: Disposable) {
                                LogUtil.d("LiveModelViewOnMai", "LiveMaiStateItem,hostAgreeOrInviteDisposable,onSubscribe")
                                // Kept only so dispose() can cancel it; calling startTimer again
                                // cancels the earlier timer before replacing it.
                                hostAgreeOrInviteDisposable?.dispose()
                                hostAgreeOrInviteDisposable = d
                            }
                        })
            }
        }
    }

    fun dispose() {
        LogUtil.d("LiveModelViewOnMai", "LiveMaiStateItem,disposeAll")
        // The field is not cleared. Disposing an already disposed RxJava Disposable does nothing,
        // so repeated calls have no further effect.
        hostAgreeOrInviteDisposable?.dispose()
    }

    override fun toString(): String {
        // Prints only the user's id rather than the whole user object.
        return "LiveMaiStateItem(maiState=$maiState, user=${user?.id})"
    }


}
