/*
 * Event that carries a list of MainHotLocalPhotoItemBean groups, starting empty, along with the
 * base message.
 */
package cn.galvivo.modules.album_new.model.msgevent

import cn.galvivo.modules.main.model.bean.MainHotLocalPhotoItemBean
import cn.galvivo.utils.event.EventBusMessage

class QuickCreateEvent(message: String?) : EventBusMessage(message) {
    var dataList: ArrayList<MainHotLocalPhotoItemBean> = ArrayList()
}
