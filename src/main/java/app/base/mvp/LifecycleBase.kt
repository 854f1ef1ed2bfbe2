package app.base.mvp

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base of presenters that live as long as their screen: the screen calls init() when it is
 * created (onCreate runs) and release() when it goes (the requests the presenter started are
 * disposed, then onDestroy runs).
 */
open class LifecycleBase {
    private val disposables = CompositeDisposable()

    fun init() {
        onCreate()
    }

    open fun onCreate() {
    }

    open fun onDestroy() {
    }

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    // UserWithdrawCheckHelper's guard: a gone or going screen starts no request
    fun isActivityInvalid(activity: android.app.Activity?): Boolean =
        activity == null || activity.isFinishing || activity.isDestroyed

    fun release() {
        disposables.clear()
        onDestroy()
    }
}
