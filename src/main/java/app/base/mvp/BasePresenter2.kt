package app.base.mvp

import android.content.res.Configuration
import android.os.Bundle

/**
 * Presenter of a BaseMvpFragment or BaseMvpActivity: the screen builds it by reflection (so it needs
 * a no-argument constructor), attaches itself as the view and forwards its lifecycle callbacks.
 */
open class BasePresenter2<V : MvpView> {
    var view: V? = null

    fun attachView(view: V) {
        this.view = view
    }

    open fun onCreate(savedInstanceState: Bundle?) {
    }

    open fun onStart() {
    }

    open fun onResume() {
    }

    open fun onPause() {
    }

    open fun onStop() {
    }

    open fun onConfigurationChanged(newConfig: Configuration) {
    }

    /** The screen is gone: the view is let go, so answers arriving later reach no screen. */
    open fun onDestroy() {
        view = null
    }
}
