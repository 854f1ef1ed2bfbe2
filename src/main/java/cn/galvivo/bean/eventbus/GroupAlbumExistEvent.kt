package cn.galvivo.bean.eventbus

import callback.AlbumExistCallback

/**
 * 创建相册页面发送通知-用于（editAlbumFragment中对activity通知）
 */
class GroupAlbumExistEvent(val albumId: Int, val listener: AlbumExistCallback)
