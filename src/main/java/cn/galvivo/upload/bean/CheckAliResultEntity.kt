/*
 * Carries one integer result, which is 0 unless set.
 */
package cn.galvivo.upload.bean

data class CheckAliResultEntity (
    var result: Int = 0
)
