/*
 * Holds the access code obtained after login together with the OS type, which defaults to
 * "android".
 */
package cn.galvivo.modules.login_register.model

/**
 * 登录后的信息
 */
data class LoginTokenInfo(
    var accessCode: String = "",
    var osType: String = "android"
) {
    override fun toString(): String {
        return "LoginTokenInfo(accessCode=$accessCode, osType=$osType)"
    }

}
