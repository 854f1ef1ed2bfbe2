package cn.galvivo.modules.login_register.model

/**
 * 设置密码的body
 */
data class UserPasswordSetBody(
    var phone: String = "",

    var code: String = "",

    var password: String = ""
) {

}
