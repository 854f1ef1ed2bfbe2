/*
 * Base class for presenters tied to an MvpView. The one-argument constructor saves the view and
 * its context, registers the presenter on the view's lifecycle and builds a scope provider ending
 * at ON_DESTROY. The empty constructor leaves view, context and scopeProvider unset, so reading
 * them throws until they are assigned.
 */
package cn.galvivo.modules.live_common.base.mvp

import android.content.Context

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver

import cn.galvivo.modules.live_common.base.lifecycle.LifecycleScopes
import cn.galvivo.modules.live_common.base.lifecycle.TempLifecycleObserver

import mvp.MvpPresenter
import mvp.MvpView
import scope.ScopeProvider

abstract class BasePresenter<T : MvpView<*>> : MvpPresenter, LifecycleObserver {
    private val simpleName: String = this.javaClass.simpleName
    lateinit var scopeProvider: ScopeProvider<Lifecycle.Event>
    lateinit var view: T

    lateinit var context: Context

    constructor()

    constructor(view: T) : this() {
        this.view = view
        this.context = view.getContext()
        this.view.lifecycle.addObserver(this)
        this.scopeProvider = LifecycleScopes.from(view.lifecycle, Lifecycle.Event.ON_DESTROY)
        release(view)
    }


    /**
     * The observer added here removes only itself in onDestroy. The presenter's own registration
     * from the constructor stays in place.
     */
    private fun release(view: T) {
        view.lifecycle.addObserver(object: TempLifecycleObserver() {
            override fun onDestroy() {
                view.lifecycle.removeObserver(this)
            }
        })
    }


}
