package cn.galvivo.modules.main.model.bean.event

/**
 * Asks the main screen's page at index to reload at once (RefreshMainTabEventEntity asks for a
 * reload when stale). No file holds this event: written from the pages that receive it.
 */
data class RefreshMainTabEvent(
    var index: Int
)
