/*
 * Returns the presenter's sorted video list when type is 2 and its sorted image list for any other
 * type, or null when there is no presenter.
 */
package cn.galvivo.modules.main.repository

import cn.galvivo.modules.album_new.model.bean.MediaInfo
import cn.galvivo.modules.album_new.presenter.AlbumMediaLoader

class MediaListProvider(private val presenter: AlbumMediaLoader?) {

    fun getMediaList(type: Int): List<MediaInfo>? {
        return if (type == 2) {
            presenter?.getVideosSorted()   // 视频
        } else {
            presenter?.loadSortedImages()  // 图片
        }
    }

    companion object
}
