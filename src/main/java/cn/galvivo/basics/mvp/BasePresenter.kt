/*
 * Base for lifecycle-observing presenters; context is lateinit and must be assigned before it is
 * read.
 */
package cn.galvivo.basics.mvp

import android.content.Context
import androidx.lifecycle.LifecycleObserver
import mvp.MvpView
import mvp.MvpPresenter

abstract class BasePresenter<T : MvpView<*>?> : MvpPresenter, LifecycleObserver {
     lateinit var context: Context
    val simpleName = this::class.java.simpleName
}
