/*
 * Callbacks HistoryLoginPresenter uses to deliver login history or an error message.
 */
package app.login.presenter

import cn.galvivo.modules.login_register.model.HistoryLoginBean

interface HistoryLoginView {
    fun onSuccess(data: HistoryLoginBean)
    fun onError(msg: String)
}
