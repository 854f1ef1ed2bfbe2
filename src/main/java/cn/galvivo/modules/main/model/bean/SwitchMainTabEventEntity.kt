package cn.galvivo.modules.main.model.bean

/**
 * 发起切换首页一级tab事件通知: the index of the main screen's tab to show once a work is
 * published (0, the home tab).
 */
data class SwitchMainTabEventEntity(
    var index: Int = 0 //目标tab索引
)
