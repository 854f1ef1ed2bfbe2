/*
 * Holds material_ids in a list that starts empty rather than null, so ids can be added at once.
 */
package cn.galvivo.modules.material.bean

class MaterialDeleteBean {
    /**
     * material_ids : [12345]
     */

    var material_ids: MutableList<Int> = ArrayList()
}
