/*
 * Result callback for video play history: a bean on success, a message on failure.
 */
package ads

import cn.galvivo.modules.main.model.bean.VideoHistoryPlayBean

interface VideoHistoryCallback {

    fun onSuccess(bean: VideoHistoryPlayBean)
    fun onError(message: String)
}
