/*
 * Callbacks for PasswordModifyPresenter: updated user data, or a state code and message.
 */
package app.login.presenter

import cn.galvivo.modules.login_register.model.UserPasswordBean

interface PasswordModifyView {
    fun onSuccess(data: UserPasswordBean)
    fun onError(code: Int, msg: String)
}
