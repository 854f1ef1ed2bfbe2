/*
 * Holds a dated list of groups, each carrying its own display tags, as three nested data classes
 * from outer to inner. Only list, member_count and tags lack defaults, so every instance must
 * supply them, while all other fields may stay null.
 */
package cn.galvivo.modules.main.model.bean

data class ExcellentGroupBean(
    var begin_date: String? = null,
    var end_date: String? = null,
    var list: List<GroupBean>){

    override fun toString(): String {
        return "ExcellentGroupBean(begin_date=$begin_date, end_date=$end_date, list=$list)"
    }

    /**
     * Route is an untyped map, so readers must cast its keys and values themselves.
     */
    data class GroupBean(
        var desc: String? = null,
        var name: String? = null,
        var group_pendant: String? = null,
        var group_id: String? = null,
        var icon_url: String? = null,
        var member_count: Int,
        var tags:List<TagsBean>,
        var route: Map<*, *>? = null){

        override fun toString(): String {
            return "GroupBean(desc=$desc, name=$name, group_pendant=$group_pendant, group_id=$group_id, icon_url=$icon_url, member_count=$member_count, tags=$tags, route=$route)"
        }

        data class TagsBean(
            var background_color: String? = null,
            var desc: String? = null,
            var foreground_color: String? = null,
            var left_icon_url: String? = null){

            override fun toString(): String {
                return "TagsBean(background_color=$background_color, desc=$desc, foreground_color=$foreground_color, left_icon_url=$left_icon_url)"
            }


        }

    }

}
