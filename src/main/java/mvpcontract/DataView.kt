package mvpcontract

import cn.galvivo.bean.UserDetailDataEntity

/** The user page's data tab (UserDataFragment): the user's levels, info, tags, medals and groups. */
interface DataView {
    fun showUserData(data: UserDetailDataEntity)
    fun showErrorView()
    fun showTip(msg: String)
}
