package cn.galvivo.modules.live_trtc.ui.fragment

import kotlin.jvm.internal.Lambda

private class InitBusinessView52(
    private val fragment: LiveTrtcOptionBusinessFragment,
) : Lambda(0), Function0<Unit> {
    /**
     * Shows the bottom views again only when audience mode is off; with audience mode on, nothing
     * changes.
     */
    override fun invoke() {
        if (!fragment.isAudienceEnabled()) {
            fragment.setBottomViewsVisible(true)
        }
    }
}
