/*
 * Bundles four optional, reassignable listeners for a linked room's id, its status, PK info and
 * the link status list.
 */
package cn.galvivo.modules.live_trtc.ui.fragment

import cn.galvivo.modules.live_trtc.bean.LiveParamLinkStatusItem
import cn.galvivo.modules.live_trtc.bean.LivePkInfoV2

/**
 * Every listener defaults to null, so callers must null-check before invoking.
 */
class LivePkCallbacks(
    var onId: ((linkRoomId: String) -> Unit)? = null,
    var onStatus: ((linkRoomId: String, linkStatus: Int) -> Unit)? = null,
    var onInfo: ((livePkInfoV2: LivePkInfoV2?) -> Unit)? = null,
    var onLinkStatusList: ((linkStatusList: List<LiveParamLinkStatusItem>?) -> Unit)? = null
)
