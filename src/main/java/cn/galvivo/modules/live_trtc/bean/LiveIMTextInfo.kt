/*
 * Holds nullable frame-range, size and position values for placing text on an SVGA animation, with
 * defaults assuming a 375×812 canvas at 15 fps.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveIMTextInfo(
        //文案开始出现的帧数
        var text_start_frame: Int? = 0,
        //文案出现的结束帧数
        var text_end_frame: Int? = 0,
        //svga总帧数
        var svga_total_frames: Int? = 0,
        //文案宽度
        var text_width: Int? = 0,
        var text_x: Int? = 0,
        var text_y: Int? = 0,
        var svga_width: Int? = 375,
        var text_height: Int? = 0,
        var svga_height: Int? = 812,
        var fps: Int? = 15,//fps 是一秒钟内sva总帧数
        var list: List<LiveTextInfoListItem>? = null
) {
    /**
     * Prints the object as JSON through JsonUtil instead of the data-class default.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
