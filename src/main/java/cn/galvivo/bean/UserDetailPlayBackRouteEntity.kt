/*
 * Pairs a target page identifier with the route data for it.
 */
package cn.galvivo.bean

data class UserDetailPlayBackRouteEntity(

        // 路由相关的数据
        var data: UserPlayBackDataEntity = UserPlayBackDataEntity(),

        // 路由跳转的目标页面标识
        var page: String = ""

)
