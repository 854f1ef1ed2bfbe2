package cn.galvivo.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import io.reactivex.disposables.Disposable
import com.google.gson.annotations.SerializedName as c_2

data class FindPageEntity(
    @c_2("datas")
    var datas: Datas = Datas(),
    @c_2("layout")
    var layout: List<Layout> = listOf()
) {
    data class Layout(
        var disposable: Disposable? = null,
        @c_2("id")
        var id: String = "",
        @c_2("logo_url")
        var logoUrl: String = "",
        @c_2("route")
        var route: Map<*, *> = HashMap<Any, Any>(),
        @c_2("tips")
        var tips: String = "",
        @c_2("title")
        var title: String = ""
    ) : MultiItemEntity {
        // Maps the layout id to its adapter item type; unknown ids fall back to 0
        override val itemType: Int get() {
            // Ids outside the listed ones, such as an empty id, get type 0 and render like
            // "topic".
            var itemType = 0
            // Matching is exact and case sensitive: "Topic" falls back to 0.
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
