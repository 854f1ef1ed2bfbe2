package contract

import cn.galvivo.modules.group.model.bean.ManagerSpeakerInfo
import app.base.mvp.Destroyable

/** The 发言管理 page's presenter (SpeakerPresenter): loads and changes the group's silence switches. */
interface ManagerSpeakPresenter : Destroyable {
    fun updateSpeaker(groupId: String, speakerInfo: ManagerSpeakerInfo, forbid: Boolean, shouldShowDialog: Boolean)
    fun loadForbiddenInfo(groupId: String)
}
