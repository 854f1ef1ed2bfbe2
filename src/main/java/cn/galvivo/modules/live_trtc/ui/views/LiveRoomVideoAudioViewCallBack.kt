/*
 * Groups optional listeners for user clicks, for close clicks with an Int, for local view size
 * changes, and for a nullable list of LiveParamLinkStatusItem.
 */
package cn.galvivo.modules.live_trtc.ui.views

import cn.galvivo.modules.live_trtc.bean.LiveParamLinkStatusItem

data class LiveRoomVideoAudioViewCallBack(
    var onUserClick: ((String) -> Unit)? = null,
    var onCloseClick: ((String, Int) -> Unit)? = null,
    var onChangeLocalView: ((isBig: Boolean) -> Unit)? = null,
    var onMaiLinkChange: ((maiLinkList: List<LiveParamLinkStatusItem>?) -> Unit)? = null,

    )
