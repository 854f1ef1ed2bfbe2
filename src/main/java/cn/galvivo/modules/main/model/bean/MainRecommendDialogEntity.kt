/*
 * Models a recommendation dialog's JSON as a list of anchors plus one video, with @JsonField
 * naming each key. Every field has a non-null default, so missing keys yield empty values rather
 * than nulls.
 */
package cn.galvivo.modules.main.model.bean

import serialization.JsonField

data class MainRecommendDialogEntity(
    @JsonField("anchors")
    var anchors: List<Anchor> = emptyList(),
    @JsonField("video")
    var video: Video = Video()
) {
    data class Anchor(
        @JsonField("id")
        var id: Int = 0,
        @JsonField("anchor_id")
        var anchorId: Int = 0,
        @JsonField("logo_url")
        var logoUrl: String = "",
        @JsonField("icon_url")
        var iconUrl: String = "",
        @JsonField("name")
        var name: String = "",
        @JsonField("route")
        var route: Map<*, *> = emptyMap<Any, Any>()
    )

    data class Video(
        @JsonField("title")
        var title: String = "今日必看",
        @JsonField("id")
        var id: Int = 0,
        @JsonField("logo_url")
        var logoUrl: String = "",
        @JsonField("mp4_url")
        var mp4Url: String = "",
        @JsonField("name")
        var name: String = "",
        var route: Map<*, *> = emptyMap<Any, Any>()
    )
}
