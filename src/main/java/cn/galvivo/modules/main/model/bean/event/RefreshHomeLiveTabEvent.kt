package cn.galvivo.modules.main.model.bean.event

/**
 * Asks the home live pages to reload when stale: index 0 the recommended page
 * (HomeLiveHotFragment), 1 the newest (HomeLiveNewFragment). No file holds this event: written from
 * the two pages that receive it.
 */
data class RefreshHomeLiveTabEvent(
    var index: Int
)
