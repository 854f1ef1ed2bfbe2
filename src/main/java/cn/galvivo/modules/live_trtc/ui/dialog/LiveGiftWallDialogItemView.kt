/*
 * Draws one tab of a gift wall. setData shows a tag config's name, and setSelectState marks the
 * label selected and shows the underline for the active tab, or unmarks it and hides the underline
 * for the others.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.GiftWallTagConfig
import cn.galvivo.modules.live_trtc.ui.views.GiftDisplayItem

class LiveGiftWallDialogItemView @JvmOverloads constructor(context: Context,
                                                           attrs: AttributeSet? = null as AttributeSet?,
                                                           defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Kept from setData; only its name is shown here.
     */
    private var config: GiftWallTagConfig? = null
    var sGiftData: java.util.ArrayList<java.util.ArrayList<GiftDisplayItem>>? = null
    /**
     * Assigned in init from the inflated layout, so both are ready as soon as the view is
     * constructed.
     */
    lateinit var tvGift: TextView
    lateinit var lineGift: View

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_gift_wall_dialog_item, this, true)
        tvGift = findViewById(R.id.tvGift)
        lineGift = findViewById(R.id.lineGift)
    }

    fun setData(config: GiftWallTagConfig) {
        this.config = config
        tvGift.text = config.name
    }

    /**
     * INVISIBLE rather than GONE keeps the underline's space, so switching tabs does not shift the
     * layout.
     */
    fun setSelectState(isSelect: Boolean) {
        if (isSelect) {
            tvGift.isSelected = true
            lineGift.visibility = VISIBLE
        } else {
            tvGift.isSelected = false
            lineGift.visibility = INVISIBLE
        }
    }

}
