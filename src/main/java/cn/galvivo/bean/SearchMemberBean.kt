/*
 * Carries member search results as a nullable list of users, which is null by default.
 */
package cn.galvivo.bean

/**
 * @类 描 述：会员搜索信息实体
 */

data class SearchMemberBean(
        var users: List<User>? = null
) {
    /**
     * Only already_joined lacks a default, so each User needs it supplied.
     */
    data class User(
            var follow_state: Int = 0,
            var gender: String? = null,
            var icon: String? = null,
            var id: Int = 0,
            var name: String? = null,
            var seq: Int = 0,
            var summary: String? = null,
            var vip: Int = 0,
            var already_joined: Int
    )
}
