package cn.galvivo.modules.main.model.bean.event

/** Asks the home tab's page at index to reload. */
data class RefreshMainTabEvent(var index: Int = 0)
