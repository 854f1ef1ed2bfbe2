/*
 * Gates an action behind privacy-policy consent. The action runs at once unless the user has not
 * agreed and the app's channel matches, and in that case a dialog decides.
 */
package app.policy

import android.app.Activity
import cn.galvivo.util.AppInfoUtil
import cn.galvivo.util.MyPreference
import cn.galvivo.util.PolicyDialogUtil

object PolicyChecker {
    /**
     * 隐私政策弹窗拦截检查
     *
     * 如果当前渠道是小米且用户未同意隐私协议，则显示隐私政策弹窗。
     * 否则直接执行 actionAfterCheck。
     */
    fun checkPolicy(activity: Activity?, actionAfterCheck: () -> Unit) {
        if (!MyPreference.isAgreePolicy() && AppInfoUtil.getChannel().contains("xiaomi")) {
            showPolicyDialog(activity, actionAfterCheck)
        } else {
            actionAfterCheck()
        }
    }

    fun showPolicyDialog(activity: Activity?, actionAfterCheck: () -> Unit) {
        // Without an activity no dialog is shown, and the action never runs.
        if (activity == null) {
            return
        }
        PolicyDialogUtil(PolicyDialogCallback(actionAfterCheck, activity)).show(activity)
    }
}
