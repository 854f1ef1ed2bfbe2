/*
 * Declares the group settings page's requests by group id: saving apply and auto-clear settings,
 * loading basic and member-exit configs.
 */
package contract

import app.base.mvp.Destroyable
import cn.galvivo.modules.group.model.bean.AutoClearMemberBean
import cn.galvivo.modules.group.model.bean.GroupApplyStatusBean

/** The group settings page's presenter (GroupSettingPresenter). */
interface BasicSettingPresenter : Destroyable {
    fun setApplyStatus(groupId: String, data: GroupApplyStatusBean)

    fun setApplySetting(groupId: String, data: GroupApplyStatusBean)

    /**
     * Takes the group id last, unlike the other calls.
     */
    fun setAutoClearSetting(data: AutoClearMemberBean, groupId: String, des: String)

    fun loadBasicConfig(groupId: String)

    fun loadMemberExitConfig(groupId: String)
}
