/*
 * Body carrying a phone and a code, both null by default.
 */
package cn.galvivo.bean

data class CheckPhoneUsableBody(
    var phone: String? = null,
    var code: String? = null
)
