/*
 * Wraps LiveRoomPendantInfo entries under act_list, which defaults to an empty list.
 */
package cn.galvivo.modules.live_common.bean

data class LiveRoomPendantBean(
    var act_list: List<LiveRoomPendantInfo> = emptyList()
)
