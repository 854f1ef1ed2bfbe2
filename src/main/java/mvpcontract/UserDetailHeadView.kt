package mvpcontract

import cn.galvivo.bean.UserDetailHeadEntity

/** The user page's header (UserDetailActivity), as UserDetailHeadPresenter drives it. */
interface UserDetailHeadView {
    fun showLoadingView()
    fun showSuccessView(data: UserDetailHeadEntity)
    fun showErrorView()
    fun showTip(msg: String)
}
