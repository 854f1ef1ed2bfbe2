/*
 * Mutable holder for one integer field, bomb_user, which starts at zero.
 */
package cn.galvivo.modules.live_trtc.bean

class BombConfigInfo {
    var bomb_user = 0
}
