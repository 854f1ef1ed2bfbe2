package ads

import cn.galvivo.modules.main.model.bean.CreateRankBean

interface RankView {
    /**
     * Success always delivers a bean; failure always carries a message.
     */
    fun showSuccessView(bean: CreateRankBean)
    fun showFailureView(message: String)
}
