/*
 * Relays the policy dialog's result: rejecting only shows a toast and drops the action, while
 * accepting runs the app's post-consent initialisation first and then the pending action.
 */
package app.policy

import android.app.Activity
import cn.galvivo.util.ToastUtils2
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.util.PolicyDialogUtil

class PolicyDialogCallback(
    private val actionAfterCheck: () -> Unit,
    private val activity: Activity
) : PolicyDialogUtil.PolicyDialogListener {
    override fun onRejected() {
        ToastUtils2.show(activity.getString(R.string.policy_reject))
    }

    override fun onAccepted() {
        MyApplication.sInstance.initAfterAgreePolicy()
        actionAfterCheck()
    }
}
