package cn.galvivo.modules.main.model.bean

/**
 * 发起选中页面事件通知
 */
data class SelectMainTabEventEntity(
    var index: Int = 0, //目标在列表source中索引位置
    var tabName: String = "", //一级列表名称
    var tabType: String = "", //page类型
    var h5Url: String = "",
    var refresh: Int = 0
)
