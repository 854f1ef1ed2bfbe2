/*
 * Event that pairs a message with a recommendation query response, which may be null.
 */
package cn.galvivo.modules.album_new.model.msgevent

import cn.galvivo.modules.album_new.model.bean.RecommendQueryResponse
import cn.galvivo.utils.event.EventBusMessage

class RecommendMusicEvent(message: String?, var resp: RecommendQueryResponse?) : EventBusMessage(message)
