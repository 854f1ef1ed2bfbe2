package cn.galvivo.modules.login_register.model

/**
 * 修改密码的body
 */
data class UserPasswordModifyBody(
    var password_old: String = "",
    var password_new: String = ""
)
