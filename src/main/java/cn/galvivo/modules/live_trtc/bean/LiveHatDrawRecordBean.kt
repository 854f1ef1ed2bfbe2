/*
 * Wraps a list of draw record entries, which is empty by default rather than null.
 */
package cn.galvivo.modules.live_trtc.bean

data class LiveHatDrawRecordBean(
    var result: List<LiveHatDrawRecordGoodBean> = mutableListOf()
)
