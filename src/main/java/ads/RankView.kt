package ads

import cn.galvivo.modules.main.model.bean.CreateRankBean

interface RankView {
    /**
     * Success may deliver a null bean; failure always carries a message.
     */
    fun showSuccessView(bean: CreateRankBean?)
    fun showFailureView(message: String)
}
