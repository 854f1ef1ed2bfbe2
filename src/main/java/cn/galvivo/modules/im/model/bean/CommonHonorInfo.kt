/*
 * Wraps one untyped map whose key and value types go unchecked.
 */
package cn.galvivo.modules.im.model.bean

data class CommonHonorInfo(var params:Map<*,*>)
