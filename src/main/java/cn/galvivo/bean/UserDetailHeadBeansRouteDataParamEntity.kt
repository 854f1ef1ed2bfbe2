/*
 * Carries a single user_id, which defaults to 0 when no value is given.
 */
package cn.galvivo.bean

data class UserDetailHeadBeansRouteDataParamEntity(
    var user_id: Int = 0
)
