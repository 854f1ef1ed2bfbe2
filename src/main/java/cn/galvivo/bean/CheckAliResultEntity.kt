/*
 * Wraps a single integer result, which is zero unless the parsed data sets it.
 */
package cn.galvivo.bean

data class CheckAliResultEntity(
        var result: Int = 0
) : BaseBean
