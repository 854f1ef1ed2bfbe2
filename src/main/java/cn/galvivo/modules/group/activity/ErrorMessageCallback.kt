/*
 * Forwards each error message from ErrorMessageListener to a short toast through ToastUtils2.
 */
package cn.galvivo.modules.group.activity

import cn.galvivo.util.ToastUtils2

import app.group.ErrorMessageListener

class ErrorMessageCallback : ErrorMessageListener {
    override fun showMessage(errorMsg: String) {
        ToastUtils2.showShortToast(errorMsg)
    }

}
