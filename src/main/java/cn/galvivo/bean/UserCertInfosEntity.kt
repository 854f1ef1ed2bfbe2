/*
 * Describes one certificate display item; every argument is required, though each string may be
 * null.
 */
package cn.galvivo.bean

data class UserCertInfosEntity(
    var url: String?,
    var kind: String?,
    var content: String?,
    var background_color: String?,
    var text_color: String?,
    var height: Float,
    var width: Float,
)
