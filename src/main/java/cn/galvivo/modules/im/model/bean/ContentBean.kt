/*
 * Pairs an optional CusomContentBean with an integer userAction that defaults to zero.
 */
package cn.galvivo.modules.im.model.bean

import java.io.Serializable

data class ContentBean(var content: CusomContentBean? = null, var userAction: Int = 0) : Serializable
