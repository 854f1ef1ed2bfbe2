/*
 * Pairs a total coin count, kept as a string, with nullable log entries that each hold a time,
 * user name, numeric type and count.
 */
package cn.galvivo.modules.group.model.bean

data class WithdrawRecordBean(
    var total_coins: String?,
    var logs: List<LogBean>?
) {
    data class LogBean(
        var created_at: String? = null,
        var user_name: String? = null,
        var type: Int = 0,
        var count: String? = null
    )
}
