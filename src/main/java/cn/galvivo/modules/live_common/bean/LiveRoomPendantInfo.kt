package cn.galvivo.modules.live_common.bean

/**
 * 直播间挂件信息
 * @param act_type 活动类型(1:H5;2:SVGA), 默认0.
 * @param act_id 活动id,如果是0说明没活动.
 * @param icon_url 活动图标.
 * @param descText 描述信息.
 * @param descTextColor 描述文字颜色,如果存在本地已定义,则返回本地id.
 * @param desTextBgColor 描述文字背景颜色,如果存在本地已定义,则返回本地id.
 * @param descStrokeColor 描述文字描边颜色,如果存在本地已定义,则返回本地id.
 * @param progressCurrent 进度:当前值.
 * @param progressTotal 进度:总量.
 * @param progressBgColor 进度条背景颜色,如果存在本地已定义,则返回本地id.
 * @param progressColor 进度条颜色,如果存在本地已定义,则返回本地id.
 * @param progressTextColor 进度条文字颜色,如果存在本地已定义,则返回本地id.
 * @param action 交互行为:1点数.
 * @param countdownTime 倒计时时间(只在svg类型时使用)
 * @param svgaUrl svga动画url (只在svg类型时使用)
 * @param h5_url 点击活动要打开的链接
 * @param h5_route h5路由
 * @param local_route item.layout 在app本地可以按 action_url 执行路由的地址。示例：'modules/shortvideo/view/VideoPlayActivity?mediaId=00'
 */
data class LiveRoomPendantInfo(

        var act_id: Int? = 0,
        var action: Int? = 0,

        var desTextBgColor: String? = null,
        var descStrokeColor: String? = null,
        var descText: String? = null,
        var descTextColor: String? = null,
        var h5_url: String? = null,
        var h5_route: Map<*, *>? = null,
        var local_route: Map<*, *>? = null,
        var icon_url: String? = null,
        var progressCurrent: Int? = 0,
        var progressTotal: Int? = 0,
        var progressBgColor: String? = null,
        var progressColor: String? = null,
        var progressTextColor: String? = null,
        var countdownTime: Long = 0,
        var svgaUrl: String? = null,
        var act_type: Int = 0
)
