/*
 * Holds a phone string plus two other strings. All are nullable and default to null, so the class
 * can be built with no arguments.
 */
package cn.galvivo.bean

data class PhoneVerifyCodeBody(
    var phone: String? = null,
    var act: String? = null,
    var type: String? = null
)
