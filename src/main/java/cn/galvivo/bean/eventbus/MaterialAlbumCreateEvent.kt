package cn.galvivo.bean.eventbus

/**
 * 通过模板创建的相册信息
 */
class MaterialAlbumCreateEvent(val albumId: Int)
