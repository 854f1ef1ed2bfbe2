/*
 * Holds a message, phone number and integer action, all required and non-null.
 */
package cn.galvivo.bean

data class PhoneVerifyCodeBean(var msg:String, var phone_number:String, var action:Int)
