/*
 * Callback that receives a whole list of MediaInfo items in one call.
 */
package callback

import cn.galvivo.modules.album_new.model.bean.MediaInfo

interface MediaListCallback {
    fun onMediaList(medias: List<MediaInfo>)
}
