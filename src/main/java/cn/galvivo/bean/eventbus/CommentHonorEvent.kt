/*
 * Wraps an optional map, null by default, whose key and value types are unchecked.
 */
package cn.galvivo.bean.eventbus

class CommentHonorEvent(var params: Map<*, *>? = null)
