/*
 * Carries the activity, group id and target-selection callback for the gift-target dialog.
 */
package cn.galvivo.modules.im.model_view

import android.app.Activity

class SendGiftTargetParam constructor(
        var activity: Activity? = null,
        var groupId: String? = null,
        var callback: ((String, String, String) -> Unit)? = null) {
}
