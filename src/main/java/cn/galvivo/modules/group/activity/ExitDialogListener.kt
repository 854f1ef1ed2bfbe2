/*
 * Acts on the two buttons of a CommonDialog. Cancel builds a WithdrawInfo for the activity's
 * current group and asks the presenter to withdraw it. Confirm only dismisses the dialog.
 */
package cn.galvivo.modules.group.activity

import cn.galvivo.modules.group.model.bean.WithdrawInfo
import cn.galvivo.ui.dialog.CommonDialog

class ExitDialogListener(private val dialog: CommonDialog, private val activity: GeneralGroupDetailActivity) : CommonDialog.ActionListener {
    override fun onCancel() {
        val withdrawInfo = WithdrawInfo()
        withdrawInfo.group_id = activity.groupId
        activity.mPresenter?.withdraw(withdrawInfo)
    }

    override fun onConfirm() {
        dialog.dismiss()
    }
}
