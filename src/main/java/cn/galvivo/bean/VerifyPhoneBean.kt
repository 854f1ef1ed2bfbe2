/*
 * Holds a single token string, which is required and cannot be null.
 */
package cn.galvivo.bean

data class VerifyPhoneBean(
        var token: String
)
