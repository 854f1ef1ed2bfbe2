package cn.galvivo.modules.main.model.bean.event

/**
 * @desicription: 显示关注用户成功气泡的事件通知
 */
data class ShowFollowSuccessBubbleEvent(
    var position:Int
)
