package cn.galvivo.modules.album_new.presenter

import cn.galvivo.modules.album_new.model.msgevent.QuickCreateEvent
import cn.galvivo.modules.main.model.bean.MainHotLocalPhotoItemBean
import org.greenrobot.eventbus.EventBus

/**
 * The home hot page's local photo days. resetPhotos takes back a day's pick (its page line),
 * loadPhotos hands the days to the pages that show them (QuickCreateEvent, sticky, as the hot page
 * subscribes to it).
 */
object LocalPhotoPresenter {
    fun resetPhotos(photos: List<MainHotLocalPhotoItemBean>) {
        for (photo in photos) {
            photo.pageTitle = ""
        }
    }

    fun loadPhotos(photos: List<MainHotLocalPhotoItemBean>) {
        val event = QuickCreateEvent("local_photos")
        event.dataList = ArrayList(photos)
        EventBus.getDefault().postSticky(event)
    }
}
