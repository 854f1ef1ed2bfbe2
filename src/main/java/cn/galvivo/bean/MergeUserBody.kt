/*
 * Holds a phone, code and user id, all defaulted, with user_id starting at 0.
 */
package cn.galvivo.bean

data class MergeUserBody(var phone:String? = null,
                         var code:String? = null,
                         var user_id:Int = 0)
