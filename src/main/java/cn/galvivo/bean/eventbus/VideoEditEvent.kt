package cn.galvivo.bean.eventbus

import cn.galvivo.modules.material.bean.PhotoAlbumDetialBean

/**
 * 素材删除(暂时不用)
 */
class VideoEditEvent(val bean: PhotoAlbumDetialBean.GroupsBean.FeedsBean.MaterialsBean)
