package contract

import app.base.mvp.Destroyable

/** The withdrawal record page's presenter (WithdrawRecordPresenter): a page of a group's gift withdrawals. */
interface WithdrawRecordContract : Destroyable {
    fun loadWithdrawRecords(groupId: String, seq: Int, count: Int)
}
