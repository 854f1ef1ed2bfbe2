/*
 * Event with only a message; ChoosePhotoPresenter posts it once local photo groups are ready.
 */
package cn.galvivo.modules.album_new.model.msgevent

import cn.galvivo.utils.event.EventBusMessage

class SelectLocalPhotoEvent(message: String?) : EventBusMessage(message)
