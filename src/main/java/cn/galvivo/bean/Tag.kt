package cn.galvivo.bean

/**
 * Title: Tag
 */

data class Tag(var id:Int = 0,var name:String? = "")
