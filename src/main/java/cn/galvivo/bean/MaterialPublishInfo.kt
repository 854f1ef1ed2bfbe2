/*
 * Mutable holders for a publish payload: title and source plus an optional list of PublishInfo
 * entries, each optionally carrying a nested PropertiesInfo. Every constructor parameter has a
 * default, so each class can be built with no arguments and filled in afterwards.
 */
package cn.galvivo.bean

data class MaterialPublishInfo(
    var materials: List<MaterialPublishInfo.PublishInfo>? = null,
    var title: String? = null,
    var source: String? = null
) {
    /**
     * Unlike the other string fields, storage defaults to an empty string rather than null.
     */
    data class PublishInfo(
        var kind: Int = 0,
        var logo_path: String? = null,
        var logo_etag: String? = null,
        var path: String? = null,
        var storage: String? = "",
        var etag: String? = null,
        var width: Int = 0,
        var height: Int = 0,
        var duration: Float = 0F,
        var properties: PropertiesInfo? = null,
        var logo_width: Int = 0,
        var logo_height: Int = 0,
        var file_size: Long = 0,
        var logo_size: Long = 0,
        var music_type: Int = 0
    ) {
        data class PropertiesInfo(
            var bitrate: Float = 0F,
            var latitude: Double = 0.0,
            var longitude: Double = 0.0,
            var title: String? = null,
            var artist: String? = null,
            var album: String? = null,
            var sect: String? = null,
            var time: Int = 0
        )
    }
}
