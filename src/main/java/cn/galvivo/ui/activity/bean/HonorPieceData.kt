/*
 * Describes one honor piece: a background image or video within a frame, signature and play-count
 * texts each styled by color, size, font and frame, and optional stickers.
 */
package cn.galvivo.ui.activity.bean

data class HonorPieceData(
        var type: String,
        var path: String?,                     //背景图片
        var url: String?,                      //背景视频
        var frame: PieceFrame?,                //背景尺寸
        var name: String?,                     //个性签名内容
        var name_text_color: String?,         //个性签名颜色
        var name_font_size: Int,              //个性签名字号
        var name_font: String?,                //个性签名字体
        var name_frame: PieceFrame?,            //个性签名尺寸
        var play: String?,               //登台数
        var play_text_color: String?,         //登台数颜色
        var play_font_size: Int,              //登台数字号
        var play_font: String?,                //登台数字体
        var play_frame: PieceFrame,            //登台数尺寸
        var stickers: MutableList<HonorSticker>?

)
