/*
 * Serializable image record of size, type, URL and dimensions, with every field defaulting to zero
 * or null.
 */
package cn.galvivo.modules.im.model.bean

import java.io.Serializable

data class ImageBean(var Height : Int = 0,var Size : Int = 0,var Type : Int = 0,var URL : String? = null,var Width : Int = 0): Serializable
