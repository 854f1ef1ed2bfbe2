package cn.galvivo.bean.eventbus

import material.album.AlbumListener

/**
 * 页面跳转activity接收地址值dispatch
 */
class PhotoAlbumDetailEvent(val url: String?, val id: Int, val listener: AlbumListener, val disPath: String?)
