package cn.galvivo.bean.eventbus

import material.album.SelectAction

/**
 * 片刻步骤二，跳转上传视频回调
 */
class PhotoAlbumVideoEvent(val url: String?, val videoUrl: String?, val listener: SelectAction)
