package contract

import app.base.mvp.Destroyable

/** The hobby page's presenter (GroupCatPresenter): loads the group categories. */
interface HobbyPresenter : Destroyable {
    fun loadHobbyData()
}
