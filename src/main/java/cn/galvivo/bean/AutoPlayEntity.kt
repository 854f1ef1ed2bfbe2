package cn.galvivo.bean

/**
 * The base of a feed item whose video may play by itself in its list (the topic and hot lists'
 * items extend it).
 */
open class AutoPlayEntity {
    /** 1 while the item's video plays, 0 when stopped (AutoPlayHelper sets it as it scrolls). */
    var state: Int = 0
}
