package app.base.mvp

/** A presenter that its screen destroys when the screen goes (BaseVpActivity.onDestroy). */
interface Destroyable {
    fun destroy()
}
