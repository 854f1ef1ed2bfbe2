/*
 * Holds a payment result with diamond counts, order fields and VIP text, all nullable except
 * user_id, which defaults to 0. Equality and hashing are written out over all eleven properties,
 * and the text form comes from JsonUtil.
 */
package cn.galvivo.modules.main.model.bean

import json.JsonUtil

data class UnionPayQmfRes(
    var buy_diamond_count: Int? = null,
    var deal_time: String? = null,
    var order_id: String? = null,
    var order_price: String? = null,
    var pay_status: Int? = null,
    var total_diamond_count: Int? = null,
    var user_id: Int = 0,
    var user_name: String? = null,
    var vip_icon_url: String? = null,
    var vip_name_time: String? = null,
    var vip_valid_time: String? = null
) {
    /**
     * Equal when it is the same instance, or when every property matches by ==, which counts two
     * nulls as equal.
     */
    override fun equals(other: Any?): Boolean = super.equals(other) || (other is UnionPayQmfRes
            && buy_diamond_count == other.buy_diamond_count
            && deal_time == other.deal_time
            && order_id == other.order_id
            && order_price == other.order_price
            && pay_status == other.pay_status
            && total_diamond_count == other.total_diamond_count
            && user_id == other.user_id
            && user_name == other.user_name
            && vip_icon_url == other.vip_icon_url
            && vip_name_time == other.vip_name_time
            && vip_valid_time == other.vip_valid_time)

    /**
     * Folds the same properties as equals, in the same order, with multiplier 31. Because every
     * property is a var, changing one after the object is used as a hash key changes its hash.
     */
    override fun hashCode(): Int {
        // hashCode() on a nullable Int here is Kotlin's Any?.hashCode(), which gives 0 for null.
        var result = buy_diamond_count.hashCode()
        result = 31 * result + deal_time.hashCode()
        result = 31 * result + order_id.hashCode()
        result = 31 * result + order_price.hashCode()
        result = 31 * result + pay_status.hashCode()
        result = 31 * result + total_diamond_count.hashCode()
        // user_id goes in as is: a running 5 with user_id 7 gives 31*5+7 = 162.
        result = 31 * result + user_id
        result = 31 * result + user_name.hashCode()
        result = 31 * result + vip_icon_url.hashCode()
        result = 31 * result + vip_name_time.hashCode()
        result = 31 * result + vip_valid_time.hashCode()
        return result
    }

    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
