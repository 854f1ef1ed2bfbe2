/*
 * Pairs the live data object with a page string, and both fields have defaults.
 */
package cn.galvivo.bean

data class UserDetailHeadLiveRouteEntity(
    var data: UserDetailHeadLiveRouteDataEntity = UserDetailHeadLiveRouteDataEntity(),
    var page: String = ""
)
