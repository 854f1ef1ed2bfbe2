package cn.galvivo.modules.album_new.model.msgevent

import cn.galvivo.utils.event.EventBusMessage

/**
 * The home hot page's quick-make row offers a photo; the message is the offer as JSON
 * (ui_type, kind, logo_url, title).
 */
class QuickCreatePhotoEvent(message: String?) : EventBusMessage(message)
