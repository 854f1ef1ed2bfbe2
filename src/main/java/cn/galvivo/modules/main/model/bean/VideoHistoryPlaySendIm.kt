/*
 * Immutable wrapper that carries one boolean result flag named res.
 */
package cn.galvivo.modules.main.model.bean

data class VideoHistoryPlaySendIm(
    val res: Boolean

)
