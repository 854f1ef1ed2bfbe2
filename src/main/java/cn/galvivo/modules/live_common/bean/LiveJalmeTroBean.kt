/*
 * Wraps a list of LiveJalmeTroInfo entries, defaulting to an empty list rather than null.
 */
package cn.galvivo.modules.live_common.bean

data class LiveJalmeTroBean(
    var items:List<LiveJalmeTroInfo> = emptyList()
)
