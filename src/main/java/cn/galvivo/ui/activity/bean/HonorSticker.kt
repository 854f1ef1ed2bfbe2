/*
 * Groups a sticker's configuration with its timed title and subtitle data; every property is
 * mutable, and most are nullable.
 */
package cn.galvivo.ui.activity.bean

data class HonorSticker(
        var json_conf: StickersConfig?,
        var data: StickerData?
) {
    data class StickersConfig(
            var name: String?,
            var param: ConfigParam?
    ) {
        /**
         * Only fps and size must be present; path, frames and both apng fields may be null.
         */
        data class ConfigParam(
                var fps: Int,
                var path: String?,
                var size: Size,
                var frames: List<PieceFrame>?,
                var apng_path:String?,
                var apng_url:String?
        )
    }

    /**
     * title_font_size is a required Int while subtitle_font_size is nullable, so callers must
     * handle a missing subtitle size.
     */
    data class StickerData(
            var start: Int,//< 说明：字幕开始时间
            var end: Int,//< 说明：字幕结束时间
            var frame: PieceFrame?,//< 说明：字幕位置信息
            var title: String?,//头文字
            var title_font: String?,//< 说明：标题字体名称
            var subtitle_font: String?,//< 说明：副标题字体名称
            var title_font_size: Int,// 标题字号
            var title_text_color: String?,// 标题字符串颜色
            var subtitle: String?,//副标题
            var subtitle_font_size: Int?,//< 说明：副标题字号
            var subtitle_text_color: String?//< 说明：副标题字符串颜色
    )
}
