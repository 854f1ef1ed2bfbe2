/*
 * Wraps one required list of integers named minute.
 */
package cn.galvivo.modules.group.model.bean

data class SilenceTimeBean(var minute: List<Int>) {
}
