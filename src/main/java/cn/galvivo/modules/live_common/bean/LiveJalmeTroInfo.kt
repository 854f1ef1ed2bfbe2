/*
 * Holds one task entry's display and reward data, with every field nullable except reward_coins,
 * which defaults to zero.
 */
package cn.galvivo.modules.live_common.bean

data class LiveJalmeTroInfo (
    var title:String? = null,
    var task_id:Int? = null,
    var icon:String? = null,//图标
    var reward:String? = null,//奖励描述
    var reward_coins:Int = 0,//奖励金币数
    var unit:String? = null,
    var status:Int? = null,
    var kind: String? = null, // 任务类型
    var actionName:String? = null,
    var task_route:Map<*,*>? = null//任务点击跳转参数
)
