/*
 * Holds another user's profile details as one mutable nested value: account info, plus lists of
 * groups, levels, medals, tags and user info entries. Every property has a default, so an instance
 * can be built with no arguments and unset values stay as empty strings, empty lists, zero or the
 * stated defaults. The count fields are plain integers and are not computed from the list sizes.
 */
package cn.galvivo.bean

/**
 *Describe : 其他人的信息详情
 */


data class UserDetailDataEntity(
    var account_info: AccountInfo = AccountInfo(),
    var groups: List<Group> = emptyList(),
    var groups_count: Int = 0,
    var normal_groups_count: Int = 0,
    var levels: List<Level> = emptyList(),
    var levels_count: Int = 0,
    var medals: List<Medal> = emptyList(),
    var medals_count: Int = 0,
    var tags: List<Tag> = emptyList(),
    var user_info: List<UserInfo> = emptyList()
) {

    data class AccountInfo(
        var register_date: String = "",
        var user_id: String = ""
    )

    /**
     * route and icon_route are untyped maps, so reading them needs casts. visible and own_page
     * default to 1, and group_pendant is null unless set.
     */
    data class Group(
        var desc: String = "",
        var group_active: String = "",
        var group_active_mark: String = "",
        var icon_route: Map<*,*> = HashMap<Any,Any>(),
        var id: Int = 0,
        var logo_url: String = "",
        var mark_url: String = "",
        var route: Map<*,*> = HashMap<Any,Any>(),
        var tags: List<String> = emptyList(),
        var title: String = "",
        var type: String = "",
        var visible: Int = 1,
        var own_page: Int = 1,
        var group_pendant:String? = null
    ) {

        /**
         * Route and IconRoute have the same shape: a page string plus id and name data.
         */
        data class Route(
            var data: Data = Data(),
            var page: String = ""
        ) {

            data class Data(
                var id: String = "",
                var name: String = ""
            )
        }

        data class IconRoute(
            var data: Data = Data(),
            var page: String = ""
        ) {

            data class Data(
                var id: String = "",
                var name: String = ""
            )
        }
    }

    data class Level(
        var data: Data = Data(),
        var name: String = "",
        var type: String = ""
    ) {

        data class Data(
            var level: Int = 0,
            var src: String = "",
            var src_url: String = ""
        )
    }
    /**
     * owned starts false, and route is an untyped map like Group.route.
     */
    data class Medal(
        var desc: String = "",
        var logo_url: String = "",
        var medal_id: Int = 0,
        var color:String = "#FFFB7B97",
        var owned:Boolean = false,
        var route: Map<*,*> = HashMap<Any,Any>()
    )

    data class Tag(
        var id: Int = 0,
        var name: String = ""
    )

    /**
     * status defaults to -1 rather than 0, so an unset status differs from a zero one.
     */
    data class UserInfo(
        var name: String = "",
        var tail: String = "",
        var status: Int = -1
    )
}
