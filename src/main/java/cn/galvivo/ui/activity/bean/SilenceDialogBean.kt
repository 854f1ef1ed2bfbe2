package cn.galvivo.ui.activity.bean

import java.io.Serializable

import org.json.JSONObject

/**
 * Every field is nullable with a null default, so a dialog can be built from partial data;
 * Serializable lets it travel in a Bundle or Intent.
 */
data class SilenceDialogBean (
        var title: String? = null,
        var title_color: String? = null,
        var content: String? = null,
        var content_color: String? = null,
        var cancel_text: String? = null,
        var cancel_color: String? = null,
        var cancel_route: JSONObject? = null,
        var ok_text: String? = null,
        var ok_color: String? = null,
        var ok_route: JSONObject? = null
): Serializable {

}
