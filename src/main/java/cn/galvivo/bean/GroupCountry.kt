package cn.galvivo.bean

/**
 * The countries with their provinces and cities as assets/country.json holds them (read by
 * CountryPresenter for the group area page).
 */
class GroupCountry {
    var citys: MutableList<CitysBean> = mutableListOf()

    class CitysBean {
        var id: String? = null
        var name: String? = null
        var children: MutableList<ChildrenBeanX>? = null

        /** A province (or a city, as a province's children). */
        class ChildrenBeanX {
            var id: String? = null
            var name: String? = null
            var children: MutableList<ChildrenBeanX>? = null

            /** The province's cities are folded away in the group area list (GroupAreaAdapter). */
            var collapsing: Boolean = false

            /** The rows the province takes in the group area list: its title, and its cities unless folded. */
            fun size(): Int = 1 + if (collapsing) 0 else (children?.size ?: 0)
        }
    }
}
