package cn.galvivo.modules.im.model.bean

/**
 * Both color and content are nullable and have no defaults, so each must be passed explicitly.
 */
data class Declare(val color: String?, val content: String?)
