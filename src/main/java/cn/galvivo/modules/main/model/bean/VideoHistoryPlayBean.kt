/*
 * Holds a popup message, its show flag, a JSON route and optional button labels.
 */
package cn.galvivo.modules.main.model.bean

import org.json.JSONObject

data class VideoHistoryPlayBean(
	val message: String,
	val show_pop: Boolean,
	val route: JSONObject,
	val cancel_text: String?,
	val ok_text: String?
)
