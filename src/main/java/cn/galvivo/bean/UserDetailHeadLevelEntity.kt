/*
 * Holds color, level and score, where the numbers default to 0 and color defaults to empty.
 */
package cn.galvivo.bean

data class UserDetailHeadLevelEntity(
    var color: String = "",
    var level: Int = 0,
    var score: Int = 0
)
