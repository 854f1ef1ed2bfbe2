/*
 * Lists seated noble users with a count and the user's noble info.
 */
package cn.galvivo.modules.live_trtc.bean

data class LiveNobleSeatListBean(
    var count: Int = 0,
    // 我的贵族信息
    var my_noble_info: MyNobleInfo = MyNobleInfo(),
    // 在座贵族
    var users: List<NobleUser>? = ArrayList()
)
