/*
 * Holds mutable PK state: pkInfo is null until set, pkStatus starts at 1 and the start-animation
 * flag at false; toString lists all three.
 */
package cn.galvivo.modules.live_trtc.presenter

import cn.galvivo.modules.live_trtc.bean.LivePkInfoV2

class PkModel {
    var pkInfo: LivePkInfoV2? = null
    var pkStatus = 1
    var isPkStartAnimationShow = false

    override fun toString(): String {
        return "PkModel(pkInfo=$pkInfo, pkStatus=$pkStatus, isPkStartAnimationShow=$isPkStartAnimationShow)"
    }

}
