/*
 * A category's id, name and logo_url, each lateinit and throwing if read unset.
 */
package cn.galvivo.bean

class MaterialParentCatItemBean {
    lateinit var id: String
    lateinit var name: String
    lateinit var logo_url: String
}
