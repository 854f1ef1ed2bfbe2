package cn.galvivo.modules.main.model.bean.event

/**
 * @desicription: 关注状态改变的事件通知
 */
data class MaterialFollowEvent(
    /**
     * 关注状态
     */
    var followState:Int=0,
    var userId:Int=0
)
