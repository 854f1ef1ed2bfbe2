package app.base.mvp

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * A presenter whose Rx requests end with its screen: each subscription is added with
 * addDisposable and disposed in onDestroy.
 */
open class RxPresenter<V : MvpView> : BasePresenter2<V>() {
    private val disposables = CompositeDisposable()

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
