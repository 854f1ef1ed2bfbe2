/*
 * Receives a loaded profile from UserInfoPresenter, which always passes success as true.
 */
package app.live.ui

import cn.galvivo.bean.ColorUserInfo

interface UserInfoView {
    fun onUserInfoLoaded(success: Boolean, userInfo: ColorUserInfo?)
}
