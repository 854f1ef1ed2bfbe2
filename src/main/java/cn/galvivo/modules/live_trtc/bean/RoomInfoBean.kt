package cn.galvivo.modules.live_trtc.bean

/**
 * Room state for a live session, with one property per field. Every parameter has a default, so an
 * instance can be built without arguments. Missing lists then come out as null, except task_list
 * and noble_reminder_content, which start as empty lists. equals and hashCode cover every
 * property, including the mutable lists, so changing a property after the object is placed in a
 * hash-based collection changes its hash.
 */
data class RoomInfoBean(
    var egg_switch:Boolean = false,//彩蛋总开关
    var hat_lottery_switch:Boolean = false,//帽子切换开关
    var egg_bomb_status:Boolean = false,//炸弹开关
    var recharge_info: LiveRechargeInfo?=null,  //新人充值引导
    var week_start_medal:String? = null,        //周星徽章图片路径
    var week_total_start_medal:String? = null,  //周星积分徽章图片路径
    var host_icon:String? = null,//房间mcn标签
    var host_icon_url:String? = null,//房间mcn标签
    var pendant_path:String? = null,
    var pendant_url:String? = null,
    var rankings_list:MutableList<LiveRankDataBean>? = null,//榜单头像
    var contribution_rank_list:MutableList<LiveRankDataBean>? = null,//贡献榜
    var audience_exit_follow:Int = 0,//观众退出是否显示加关注窗口
    var barrage_list:MutableList<LiveColorBarrage>? = null,//彩色弹幕
    var boxes:MutableList<LiveHourBox>? = null,//小时周星宝箱列表
    var cert_url:String? = null,//标准模板认证链接
    var is_certification:Int? = null,//标准模板是否实名认证
    var cm_url:String? = null,//cm情况
    var community_fans_status:Int = 0,//是否开启粉丝社团的状态：1开启，0关闭
    var follow_state:Int? = null,//关注状态 1关注中0 未关注 -1获取不到状态 0.1.-1
    var guardian_switch:Int = 0,//守护开关：1开启中，0关闭
    var host_id:String? = null,//房主Id
    var host_name:String? = null,//房主昵称
    var isHost:Boolean = false,
    var is_hide:Boolean = false,//房主是否隐藏
    var is_mute:Boolean = false,//贵族禁言是否开启
    var manager_url:String? = null,//管理员申请链接
    var member_count:Int = 0,//房间成员数量 ，只进行显示
    var need_bind_phone:Boolean = false,//是否需要绑定号码
    var room_diamonds:String? = null,//房间周贡献值
    var room_id:Int = 0,//房间号
    var share_url:String? = null,//分享链接
    var show_talk:Boolean = false,//每日贡献值(状态，值、天数榜单)
    var sidebar_guide:Int = 0,//房间右侧栏目的提醒点数
    var task_switch:Boolean = false,//任务开关
    var total_cm:String? = null,//总cm
    var total_diamonds_receive:String? = null,//房间总贡献值
    var watched_count:String? = null,//房间总参与人数
    var wealth_level:Int = 0,//房间等级
    var ts:Long = 0L,//本地时间差
    var pk_switch:Boolean = false,//pk是否开启
    var show_follow_dialog_time:Int = 0,
    var logo_path:String? = null,
    var logo_url:String? = null,
    var diffTime: Long = 0,
    var role:Int = 2,
    var rank_switch_status:Int = 0,//周星排行榜开关 0=关 1=开
    var noble_switch:Boolean = false, //贵族开关
    var send_unit:String? = "",//发送的单位
    //任务悬浮窗
    var show_anchor_task:Boolean = false,//是否显示主播任务浮窗
    var anchor_task_completed:Boolean = false,//主播任务是否全部完成
    var task_list: MutableList<LiveTaskBean> = arrayListOf(),//主播任务列表
    var noble_is_reminder:Boolean = false,//贵族提醒开关
    var noble_reminder_content :MutableList<LiveSystemMsgBeanItem> = arrayListOf(),//贵族提醒开关内容
    var audience_task_switch:Boolean = false,//观众是否显示享用任务
    var super_manager_route:MutableMap<*, *>? = null,//超管身份跳转路由
    var cloud_game_switch:Boolean = false,//云游戏开关
    var stream_id:Int = 0//流id
)
