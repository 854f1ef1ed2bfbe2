/*
 * Describes chat buttons as a nullable list plus a required notify flag. Each button carries
 * optional display text, logo, route and extra maps, along with flags and numeric ids.
 */
package cn.galvivo.modules.im.model.bean

import androidx.annotation.Keep

@Keep
data class ChatButtonBean(
    var buttons: List<ButtonBean>? = null,
    var is_notify: Boolean
) {
    @Keep
    data class ButtonBean(
        var logo_url: String? = null,
        var btn_text: String? = null,
        var route: MutableMap<*, *>? = null,
        var kind: String? = null,
        var crs_pkg_goods_id: Int = 0,
        var crs_pkg_goods_name: String? = null,
        var is_clickable: Boolean = true,
        var is_notify: Boolean = false,
        var id: String? = null,
        var is_admin: Boolean = true,
        var click_id: Int = 0,
        var extra: MutableMap<*, *>? = null,
        var expose_id: Int = 0
    )
}
