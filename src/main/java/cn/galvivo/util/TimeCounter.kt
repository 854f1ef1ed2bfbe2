/*
 * Runs a millisecond-based counter and reports each value and completion to a listener on the main
 * thread. The sequence is fixed at construction, and start() always cancels any running count
 * before subscribing again. For example, start 5, count 3, initialDelay 0 and period 1000 emit 5,
 * 6 and 7, one per second.
 */
package cn.galvivo.util

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class TimeCounter(start: Int, count: Int, initialDelay: Int, period: Int, private val listener: TickListener) {

    interface TickListener {
        fun onTick(tick: Long)
        fun onComplete()
    }

    // Emits count values counting up from start, the first after initialDelay ms, then one every period ms
    private val ticks: Observable<Long> = Observable
            .intervalRange(start.toLong(),
                    count.toLong(),
                    initialDelay.toLong(),
                    period.toLong(),
                    TimeUnit.MILLISECONDS)

    private var disposable: Disposable? = null

    fun start() {
        // Disposing the previous subscription first keeps restarts from producing two interleaved
        // tick streams.
        stop()
        disposable = ticks
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    listener.onTick(it)
                }, {

                }, {
                    listener.onComplete()
                })
    }

    fun stop() {
        // Only a live subscription is disposed. The field is not cleared, so calling stop again
        // does nothing.
        if (disposable != null && !disposable?.isDisposed!!) {
            disposable?.dispose()
        }
    }
}
