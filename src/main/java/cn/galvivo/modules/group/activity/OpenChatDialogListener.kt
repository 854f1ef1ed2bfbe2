/*
 * A CommonDialog listener whose confirm opens the group chat with ChatLauncher, using the IM group
 * id and title from the activity's groupData. Cancel does nothing.
 */
package cn.galvivo.modules.group.activity

import app.media3.ChatLauncher
import cn.galvivo.modules.group.model.bean.GroupDetailBean
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.util.ValidationUtils

class OpenChatDialogListener(val activity: GeneralGroupDetailActivity) : CommonDialog.ActionListener {
    override fun onConfirm() {
        val data: GroupDetailBean? = activity.groupData
        // The chat opens only when both the IM group id and the title are non-empty; otherwise
        // confirm has no effect.
        if (ValidationUtils.isStringNotEmpty(data?.getIm_group_id())
            && ValidationUtils.isStringNotEmpty(data?.getTitle())) {
            ChatLauncher(activity)
                .startGroupChatBackToGroup(data?.getIm_group_id(), data?.getTitle(), false, false)
        }
    }

    override fun onCancel() {
    }
}
