package cn.galvivo.bean

/**
 * The base of a feed item whose video may play by itself in its list (the topic and hot lists'
 * items extend it).
 */
open class AutoPlayEntity
