/*
 * Immutable record of desc, receiveId and userAction, each required and non-null.
 */
package cn.galvivo.modules.im.model.bean

import java.io.Serializable

data class Data(val desc:String, val receiveId:Int, val userAction:Int) :Serializable
