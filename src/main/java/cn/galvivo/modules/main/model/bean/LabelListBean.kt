/*
 * Holds a list of labels, each with an id, an optional name and a recommend flag.
 */
package cn.galvivo.modules.main.model.bean

data class LabelListBean(
        var label_list: List<LabelBean>
) {
    data class LabelBean(
            var id: Int = 0,
            var name: String? = null,
            var isRecommend: Boolean = false
    )
}
