package cn.galvivo.modules.live_trtc.bean

/**
 * 礼物列表接口wealth_info
 */
class GiftWallWealthInfo (var wealth_level_icon: String? = null,
                          var wealth_level_icon_url: String? = null,
                          var wealth_progress: Float? = null,
                          var wealth_upgrade_text: String? = null,
                          var wealth_upgrade_value: Int = 0,
                          var wealth_total_value: Int = 0)
