/*
 * Both lists are lateinit, so reading either before it is assigned throws.
 */
package cn.galvivo.bean

class MaterialParentCatBean {
    lateinit var cat_list: List<MaterialParentCatItemBean>
    lateinit var hot_list: List<String>
}
