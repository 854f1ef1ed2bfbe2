package cn.galvivo.bean

/**
 * @类 描 述：性别
 */

data class TagBean(var isHasGender: Boolean = false,
                   var text: String? = ""
)
