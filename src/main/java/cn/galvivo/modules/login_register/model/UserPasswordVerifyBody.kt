package cn.galvivo.modules.login_register.model

/**
 * 用于检查密码是否有效的请求体body
 */
data class UserPasswordVerifyBody(
    var phone : String = "",
    var password_hash : String = ""
)
