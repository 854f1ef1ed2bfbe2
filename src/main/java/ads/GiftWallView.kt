/*
 * Receives a gift wall page or a failure message, either of which may be null.
 */
package ads

import cn.galvivo.modules.main.model.bean.GiftWallGiftListData

interface GiftWallView {
    fun showSuccessView(bean: GiftWallGiftListData?)
    fun showFailureView(message: String?)
}
