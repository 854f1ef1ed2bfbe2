/*
 * Receives the login device list, or an error message when loading fails.
 */
package app.business

import cn.galvivo.modules.main.model.bean.LoginDeviceManageBean

/**
 * 登录设备请求回调
 */
interface LoginDeviceCallback {

    fun onSuccess(bean: LoginDeviceManageBean)

    fun onError(msg: String)
}
