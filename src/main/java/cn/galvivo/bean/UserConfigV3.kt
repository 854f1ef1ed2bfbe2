/*
 * Carries optional grid items, banners and list items, where grid and list entries share
 * UserMineItem; toString uses JsonUtils.fromObjectToString.
 */
package cn.galvivo.bean

import app.util2.JsonUtils

data class UserConfigV3(var gridItems: List<UserMineItem>? = null, var banners: List<UserDigestBanner>? = null, var listItems: List<UserMineItem>? = null) {

    override fun toString(): String = JsonUtils.fromObjectToString(this)
}
