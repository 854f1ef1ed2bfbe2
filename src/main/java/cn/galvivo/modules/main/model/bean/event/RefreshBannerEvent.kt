package cn.galvivo.modules.main.model.bean.event

/**
 * @desicription: 刷新banner的通知
 */
data class RefreshBannerEvent(
    var position:Int
)
