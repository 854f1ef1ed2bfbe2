/*
 * Receives end-of-live info and income ranking results; every ranking variant arrives through
 * responseEndIncomeRank.
 */
package app.live.ui

import cn.galvivo.modules.live_trtc.bean.LiveEndInfo
import cn.galvivo.modules.live_trtc.bean.LiveIncomeBean

interface LiveEndView {

    fun responseEndInfo(success: Boolean, info: LiveEndInfo?)

    fun responseEndIncomeRank(success: Boolean, info: LiveIncomeBean)

}
