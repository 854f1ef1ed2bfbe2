package app.base.mvp

/**
 * The screen a BasePresenter2 drives (BaseMvpFragment, BaseMvpActivity): presenters show and hide
 * its loading indicator around a request.
 */
interface MvpView {
    fun showLoading()

    fun hideLoading()
}
