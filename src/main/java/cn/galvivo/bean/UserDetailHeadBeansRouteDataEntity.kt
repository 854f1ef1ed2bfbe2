/*
 * Pairs a name with a param entity; each instance built without a param gets its own new one.
 */
package cn.galvivo.bean

data class UserDetailHeadBeansRouteDataEntity(
    var name: String = "",
    var param: UserDetailHeadBeansRouteDataParamEntity = UserDetailHeadBeansRouteDataParamEntity()
)
