/*
 * Gson model with a datas object and a list of Layout sections. Each Layout is a MultiItemEntity,
 * so a multi-type adapter picks its item view from the section id.
 */
package cn.galvivo.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import io.reactivex.disposables.Disposable
import com.google.gson.annotations.SerializedName

data class FindPageEntity(
    @SerializedName("datas")
    var datas: Datas = Datas(),
    @SerializedName("layout")
    var layout: List<Layout> = listOf()
) {
    /**
     * Section entry keyed by id; disposable carries no SerializedName and defaults to null, unlike
     * the JSON-mapped fields.
     */
    data class Layout(
        var disposable: Disposable? = null,
        @SerializedName("id")
        var id: String = "",
        @SerializedName("logo_url")
        var logoUrl: String = "",
        @SerializedName("route")
        var route: Map<*, *> = HashMap<Any, Any>(),
        @SerializedName("tips")
        var tips: String = "",
        @SerializedName("title")
        var title: String = ""
    ) : MultiItemEntity {
        // Maps the layout id to its adapter item type; unknown ids fall back to 0
        override val itemType: Int get() {
            // Example: id "group" yields 2, while an unmatched id such as "banner" keeps this 0,
            // the same type as "topic".
            var itemType = 0
            when (id) {
                "topic" -> {
                    itemType = 0
                }
                "activity" -> {
                    itemType = 1
                }
                "group" -> {
                    itemType = 2
                }
                "college" -> {
                    itemType = 3
                }
                "user" -> {
                    itemType = 4
                }
                "more" -> {
                    itemType = 5
                }
            }
            return itemType
        }
    }

}
