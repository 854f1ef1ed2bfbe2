package app.live.ui

import cn.galvivo.modules.live_trtc.bean.LiveEndInfo
import cn.galvivo.modules.live_trtc.bean.LiveIncomeBean

interface LiveEndView {

    /**
     * The presenter calls it only with the data of a 200 answer.
     */
    fun responseEndInfo(success: Boolean, info: LiveEndInfo)

    /**
     * Shared by all three income-rank loads in the presenter, which each pass non-null data.
     */
    fun responseEndIncomeRank(success: Boolean, info: LiveIncomeBean)

}
