package app.base.mvp

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base of the live room's model views and presenters (the panels, dialogs and queues a room
 * holds): its owner creates it (onCreateWithBundle, initView), starts it (onStart) and destroys it
 * (onDestroy), which disposes the requests it started (addSubscribe). No file holds this class:
 * written from its subclasses, with the members they use.
 */
open class BaseViewModel {
    private val disposables = CompositeDisposable()

    open fun onCreate() {
    }

    open fun onCreateWithBundle(bundle: Bundle?) {
    }

    open fun initView() {
    }

    open fun onStart() {
    }

    open fun onDestroy() {
        disposables.clear()
    }

    /** Creates and starts it: looks its views up, fills them, starts. */
    fun start() {
        initView()
        onCreateWithBundle(null)
        onStart()
    }

    /** Destroys it (the screen holding it is destroyed). */
    fun release() {
        onDestroy()
    }

    /** A request this model view started; disposed when it is destroyed. */
    fun addSubscribe(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun isDialogShowing(dialog: Dialog?): Boolean {
        return dialog != null && dialog.isShowing
    }

    fun isActivityDestroyed(activity: Activity?): Boolean {
        return activity == null || activity.isFinishing || activity.isDestroyed
    }
}
