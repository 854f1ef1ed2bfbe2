/*
 * Holds two lists of id/name items; lateinit fields throw if read before being set.
 */
package cn.galvivo.bean

class MaterialSubCatBean {

    lateinit var cat_list: List<Item>
    lateinit var more_cat_list: List<Item>

    class Item {
        lateinit var id: String
        lateinit var name: String
    }
}
