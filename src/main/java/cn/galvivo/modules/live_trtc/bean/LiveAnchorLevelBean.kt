package cn.galvivo.modules.live_trtc.bean

import cn.galvivo.ormlite.model.User
import json.JsonUtil

/**
 *
 * @property cur_level String //当前主播等级
 * @property desc String //最新等级描述
 * @property level_icon String //等级ICON
 * @property levels List<LiveLevelBean> //等级列表
 * @property next_level String //升级下一等级时的ID
 * @property privileges_count Int// 权益项个数
 * @property progress Int // 进度条长度
 */
data class LiveAnchorLevelBean(
        var cur_level: String="",//当前主播等级
        var desc: String="",//最新等级描述
        var level_icon: String="",//等级ICON
        var levels: MutableList<LiveLevelBean> = mutableListOf(),//等级列表
        var next_level: String="",//升级下一等级时的ID
        var privileges_count: Int=0,// 权益项个数
        var progress: Int=0,// 进度条长度
        var user: User= User(),
        var start_color:String ="",
        var end_color:String="",
        var bg_svga_url:String=""
) {
    /**
     * Overrides the data-class toString so logs show the whole bean, including the levels list, as
     * JSON.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
