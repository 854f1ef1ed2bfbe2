package cn.galvivo.ui.activity.bean

/**
 * Where a piece of a medal (background, signature, play count, sticker frame) is drawn: position
 * and size in the medal's own units, as the server's honour JSON gives them.
 */
data class PieceFrame(
    var x: Int,
    var y: Int,
    var w: Int,
    var h: Int
)
