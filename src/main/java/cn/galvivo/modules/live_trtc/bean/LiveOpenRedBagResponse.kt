/*
 * Response for opening a red bag by code, carrying user info, status descriptions and counts;
 * toString returns its JSON form.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

class LiveOpenRedBagResponse(
    var user: LiveUserInfo? = null, //用户信息
    var desc: String? = null, //当前状态描述
    var red_desc: String? = null, //口令标签描述
    var red_gain_url: String? = null, //口令红包领取情况地址
    var code: String? = null, //口令code
    var red_status: Int = 0, //红包状态
    var gain: Int = 0, //获得的数量
    var diamond_count: Int = 0, //开口令红包消耗的钻石数
){
    /**
     * Returns JsonUtil's JSON text instead of the default class-name-and-hash string of this plain
     * class.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
