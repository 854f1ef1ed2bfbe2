/*
 * Wraps one required integer field, mute_remain_second, with no default.
 */
package cn.galvivo.modules.group.model.bean

data class SelfSilenceBean(var mute_remain_second:Int) {
}
