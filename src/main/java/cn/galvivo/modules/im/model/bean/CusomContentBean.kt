/*
 * Holds an optional DataBean payload plus three free-form strings, all defaulting to null.
 */
package cn.galvivo.modules.im.model.bean

import java.io.Serializable

data class CusomContentBean(var data: DataBean? = null,
                            var info: String? = null,
                            var kind: String? = null,
                            var type: String? = null) : Serializable
