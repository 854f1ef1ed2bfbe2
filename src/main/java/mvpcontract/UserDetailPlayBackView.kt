package mvpcontract

import cn.galvivo.bean.UserDetailPlayBackEntity

/** The user page's live tab (UserPlayBackFragment): the user's live rooms and their playbacks, a page at a time. */
interface UserDetailPlayBackView {
    fun beforeInitData()
    fun showPlayBack(data: UserDetailPlayBackEntity)
    fun appendPlayBack(data: UserDetailPlayBackEntity)
    fun showErrorView()
    fun showTip(msg: String)
    fun afterLoadMoreError(e: Throwable)
}
