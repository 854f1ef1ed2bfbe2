/*
 * Parameters for drawing an honor background: size, frame count and media sources.
 */
package cn.galvivo.ui.activity.bean

data class HonorParam(
        var size: Size?,
        var frame_count: Int,
        var background_image: String?,
        var background_image_url: String?,
        var background_overlay: String,
        var background_overlay_url: String?,
        var background_video_url: String?,
        var background_video: String?
)
