/*
 * Groups phone, code and act strings, each optional and null by default.
 */
package cn.galvivo.bean

data class VerifyPhoneBody(
        var phone: String? = null,
        var code: String? = null,
        var act: String? = null
)
