/*
 * Bean holding nullable id, description and type strings, all null by default.
 */
package cn.galvivo.modules.live_trtc.bean

import cn.galvivo.bean.BaseBean

data class BeatAnimalBag(
        var id: String? = null,
        var desc: String? = null,
        var type: String? = null
) : BaseBean {
    /**
     * Prints the id value under the label code.
     */
    override fun toString(): String {
        return "BeatAnimalBag(code=$id, desc=$desc, type=$type)"
    }
}
