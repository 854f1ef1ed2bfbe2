/*
 * Pairs integer timeMinute, default 0, with boolean isSelect, default false.
 */
package cn.galvivo.modules.group.model.bean

data class SilenceTimeSelectBean(var timeMinute: Int = 0,var isSelect:Boolean = false) {
}
