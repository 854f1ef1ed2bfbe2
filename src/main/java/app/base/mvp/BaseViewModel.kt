package app.base.mvp

import android.app.Activity
import android.app.Dialog
import android.os.AsyncTask
import android.os.Bundle
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

/**
 * Base of the live room's model views and presenters (the panels, dialogs and queues a room
 * holds): its owner creates it (onCreateWithBundle, initView), starts it (onStart) and destroys it
 * (onDestroy), which disposes the requests it started (addSubscribe) and destroys the child models
 * it holds (addModel).
 */
open class BaseViewModel {
    private val disposables = CompositeDisposable()
    private val models = mutableListOf<BaseViewModel>()
    private val tasks = mutableListOf<AsyncTask<*, *, *>>()
    private var initialized = false

    /** True for a model whose @Subscribe methods take events while it is created. */
    open fun useEventBus(): Boolean = false

    /** Creates it (as init with no saved state); a subclass's own onCreate runs after this. */
    open fun onCreate() {
        init(null)
    }

    open fun onCreateWithBundle(bundle: Bundle?) {
    }

    open fun initView() {
    }

    open fun onStart() {
    }

    open fun onDestroy() {
        disposables.clear()
        models.forEach { it.release() }
        models.clear()
        tasks.forEach { it.cancel(true) }
        tasks.clear()
        if (useEventBus() && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        initialized = false
    }

    /** Creates it: looks its views up and fills them, without starting it. */
    @JvmOverloads
    fun init(bundle: Bundle? = null) {
        initView()
        onCreateWithBundle(bundle)
        if (useEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initialized = true
    }

    /** The same as init with no saved state. */
    fun create() {
        init(null)
    }

    /** True once it is created and until it is destroyed. */
    fun isInitialized(): Boolean {
        return initialized
    }

    /** A child model destroyed with this one. */
    fun addModel(model: BaseViewModel?) {
        if (model != null && !models.contains(model)) {
            models.add(model)
        }
    }

    /** A background task this model started (already executed); cancelled when it is destroyed. */
    fun addAsyncTask(task: AsyncTask<*, *, *>?) {
        if (task != null) {
            tasks.add(task)
        }
    }

    /** Creates and starts it: looks its views up, fills them, starts. */
    fun start() {
        onCreate()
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
