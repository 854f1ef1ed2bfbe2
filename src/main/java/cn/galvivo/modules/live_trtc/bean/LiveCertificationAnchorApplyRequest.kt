/*
 * Gathers the intro, live style and photo paths for an anchor certification application, every
 * field nullable and null by default, printed as JSON via JsonUtil.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveCertificationAnchorApplyRequest(
    var intro: String? = null,//   直播介绍
    var liveStyle: String? = null,// 直播风格
    var hardwarePhotoPath: String? = null, //直播间实拍图
    var backgroundPhotoPath: String? = null, //背景
    var cardPhotoPath: String? = null, //卡片封面图
    var storge: String? = null,
) {
    override fun toString(): String = JsonUtil.fromObjectToString(this)
}
