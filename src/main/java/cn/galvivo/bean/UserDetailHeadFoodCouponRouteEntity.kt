/*
 * Wraps the coupon data object with page and type strings, and both strings default to empty.
 */
package cn.galvivo.bean

data class UserDetailHeadFoodCouponRouteEntity(
    var data: UserDetailHeadFoodCouponRouteDataEntity = UserDetailHeadFoodCouponRouteDataEntity(),
    var page: String = "",
    var type: String = ""
)
