package cn.galvivo.modules.im.model.bean

import java.io.Serializable

/**
 * Both color and content are nullable and have no defaults, so each must be passed explicitly.
 * Serializable, as the notes that hold it (NoteBean, NoteMsgBean) pass through a Bundle or Intent.
 */
data class Declare(val color: String?, val content: String?) : Serializable
