package cn.galvivo.modules.main.model.bean.event

/**
 * Asks the home live pages to reload when stale: index 0 the recommended page
 * (HomeLiveHotFragment), 1 the newest (HomeLiveNewFragment).
 */
data class RefreshHomeLiveTabEvent(
    var index: Int
)
