package contract

import app.base.mvp.Destroyable

/** The group info page's presenter (GroupInfoPresenter): loads the group's info. */
interface GroupInfoContract : Destroyable {
    fun loadGroupInfo(group_id: String?)
}
