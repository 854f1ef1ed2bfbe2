/*
 * Holds name, top_bar and url, where the strings default to empty and top_bar defaults to 0.
 */
package cn.galvivo.bean

data class UserDetailHeadFoodCouponRouteDataEntity(
    var name: String = "",
    var top_bar: Int = 0,
    var url: String = ""
)
