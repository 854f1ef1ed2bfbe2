package app.base.mvp

/**
 * Base of the presenters that drive one screen through its view interface (GroupKickPresenter,
 * GroupAdminPresenter, ...): it holds the view it was made with and lets it go when the screen is
 * destroyed (BaseVpActivity.onDestroy), so answers arriving later reach no screen.
 */
open class ViewDelegate<V>(view: V) : Destroyable {
    var view: V? = view
        private set

    override fun destroy() {
        view = null
    }
}
