/*
 * Pairs a list of integer type codes with free-text content, both required.
 */
package cn.galvivo.modules.im.model.bean

data class FeedbackBody(var types: List<Int>, var content: String)
