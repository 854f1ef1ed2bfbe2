package ads

import cn.galvivo.modules.main.model.bean.GiftWallGiftListData

/** The gift list of a work (VideoGiftListActivity) as its presenter answers it. */
interface VideoGiftListView {
    fun showSuccessView(data: GiftWallGiftListData?)
    fun showFailureView(data: String?)
}
