/*
 * Data class for a group red packet: code, text, keyword, background image and a nested sender
 * icon and name; every field is optional.
 */
package cn.galvivo.modules.im.model.bean

data class GroupRedpackBean (
        var prefix : String? = null,
        var code : String? = null,
        var sender_info : SenderBean? = null,
        var text : String? = null,
        var keyword : String? = null,
        var background_image_url : String? = null
) {
    data class SenderBean (
            var icon : String? = null,
            var name : String? = null
    )
}
