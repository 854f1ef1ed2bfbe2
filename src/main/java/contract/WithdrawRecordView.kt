package contract

import app.base.mvp.BaseView
import cn.galvivo.modules.group.model.bean.WithdrawRecordBean

/** What WithdrawRecordPresenter tells the withdrawal record page (WithdrawalRecordActivity). */
interface WithdrawRecordView : BaseView {
    fun showSuccessView(data: WithdrawRecordBean)

    fun showFailView()
}
