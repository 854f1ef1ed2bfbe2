package cn.galvivo.modules.main.model.bean.event

/** r7 hot7, written from its subscribers (no file holds it): asks the home tab's page at index to reload. */
data class RefreshMainTabEvent(var index: Int = 0)
