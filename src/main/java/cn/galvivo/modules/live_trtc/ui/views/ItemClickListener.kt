package cn.galvivo.modules.live_trtc.ui.views

/**
 * The click carries no arguments, so listeners get no position or view.
 */
interface ItemClickListener {

    /**
     * Invoked when a item in a layout is clicked.
     */
    fun onClick()

}
