/*
 * Pairs a data object with a page string, and each field has a default value.
 */
package cn.galvivo.bean

data class UserDetailHeadBeansRouteEntity(
    var data: UserDetailHeadBeansRouteDataEntity = UserDetailHeadBeansRouteDataEntity(),
    var page: String = ""
)
