package cn.galvivo.modules.main.model.bean

/**
 * 发起刷新页面事件通知
 */
data class RefreshMainTabEventEntity(
    var index: Int = 0, //目标在列表source中索引位置
    var tabName: String = "", //一级列表名称
    var tabType: String = "", //page类型
    var h5Url: String = "",
    var refresh: Int = 0
) {
    // The reload parameter the home hot page (MainHot2Fragment) reads; "forceRefresh" reloads at once
    var extra: String = ""
}
