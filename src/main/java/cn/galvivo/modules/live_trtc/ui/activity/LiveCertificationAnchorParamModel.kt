/*
 * Holds an optional integer type and an introduce URL; both default to null.
 */
package cn.galvivo.modules.live_trtc.ui.activity

data class LiveCertificationAnchorParamModel(
    var type: Int? = null,

    var introduce_url: String? = null
)
