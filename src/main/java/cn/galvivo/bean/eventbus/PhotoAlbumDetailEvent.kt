package cn.galvivo.bean.eventbus

import material.album.SelectAction

/**
 * 页面跳转activity接收地址值dispatch
 */
class PhotoAlbumDetailEvent(val url: String?, val id: Int, val listener: SelectAction, val disPath: String?)
