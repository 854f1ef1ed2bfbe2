/*
 * Callbacks for smashing eggs and loading egg settings; sold_out is true only when the smash
 * request gets a 405 answer.
 */
package app.live.ui

import cn.galvivo.modules.live_trtc.bean.SmashEggBean
import cn.galvivo.modules.live_trtc.bean.SmashEggConfigBean

interface SmashEggView {
    //砸蛋
    fun onSmashEggResult(result: Boolean, bean: SmashEggBean?, sold_out: Boolean, type: String, msg: String)
    //获取砸蛋设置
    fun onEggConfigLoaded(result: Boolean, bean: SmashEggConfigBean)
}
