/*
 * Carries a nullable group id that defaults to an empty string.
 */
package cn.galvivo.modules.group.model.bean

data class WithdrawInfo(
    var group_id: String? = "",
)
