/*
 * Callback for a page of hat draw records; bean may be null even when result is true.
 */
package app.live.ui

import cn.galvivo.modules.live_trtc.bean.LiveHatDrawRecordBean

interface HatDrawRecordView {
    //获取列表人心帽抽奖记录
    fun showDrawRecords(result: Boolean, bean: LiveHatDrawRecordBean?)
}
