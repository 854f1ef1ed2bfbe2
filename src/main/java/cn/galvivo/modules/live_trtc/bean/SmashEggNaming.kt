package cn.galvivo.modules.live_trtc.bean

/**
 * The user who named an egg: avatar, avatar frame and name.
 */
data class SmashEggNaming(
    var icon: String? = null,
    var decorate: String? = null,
    var user_name: String? = null
)
