/*
 * Provides one reusable transformer that moves upstream work and unsubscription onto the IO
 * scheduler and delivers results on the Android main thread. Two aliases return the same
 * transformer.
 */
package cn.galvivo.util

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxSchedulers {
    fun <T> ioToMainTransformer(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /** The live room's name for ioToMainTransformer. */
    fun <T> ioToMain(): ObservableTransformer<T, T> = ioToMainTransformer()

    /** GroupDetailRepository's name for ioToMainTransformer. */
    fun <T> ioThreadToMainThread(): ObservableTransformer<T, T> = ioToMainTransformer()
}
