/*
 * Holds one profile card with its images, lock state, headwear and selection flag, and compares,
 * hashes and prints it using all of its fields.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

// 名片
data class LiveCardBean(
    var card: String = "",//卡背景
    var head: String = "",//头像
    var id: Int = 0,
    var lock: Int = 0,//0-解锁 1-锁定
    var name: String = "",//card_default= 默认白版
    var text: String = "",//描述
    var thumb: String = "",//卡缩略图
    var select: Boolean = false,
    //头饰
    var head_wear: String = "",
) {
    /**
     * Equal only when the other object has the same runtime class and all nine properties match,
     * including the select flag, so toggling select makes two otherwise identical cards unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class.java != other::class.java) return false

        other as LiveCardBean

        if (card != other.card) return false
        if (head != other.head) return false
        if (id != other.id) return false
        if (lock != other.lock) return false
        if (name != other.name) return false
        if (text != other.text) return false
        if (thumb != other.thumb) return false
        if (select != other.select) return false
        if (head_wear != other.head_wear) return false

        return true
    }

    /**
     * Combines the same nine properties in the same order with the 31 multiplier, matching equals;
     * since every property is a var, changing one after the card enters a hash-based collection
     * changes its hash.
     */
    override fun hashCode(): Int {
        var result = card.hashCode()
        result = 31 * result + head.hashCode()
        result = 31 * result + id
        result = 31 * result + lock
        result = 31 * result + name.hashCode()
        result = 31 * result + text.hashCode()
        result = 31 * result + thumb.hashCode()
        // A Boolean adds 1 for true and 0 for false.
        result = 31 * result + if (select) 1 else 0
        result = 31 * result + head_wear.hashCode()
        return result
    }

    /**
     * Prints the card as a JSON string via JsonUtil instead of the data class default format.
     */
    override fun toString(): String = JsonUtil.fromObjectToString(this)
}
