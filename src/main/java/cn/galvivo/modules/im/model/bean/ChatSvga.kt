/*
 * Holds one nullable svga string, null until it is set.
 */
package cn.galvivo.modules.im.model.bean

class ChatSvga {
    var svga: String? = null
}
