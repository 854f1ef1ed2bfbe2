/*
 * Renders guard-level purchase options as list rows and reports taps through onLevelSelected.
 * onUpdate chooses one of four layouts for each row from two inputs: whether fake_price is null or
 * zero (a free-style row), and the item's select flag. It shows only the matching tag view and
 * hides the other three. A single coin bitmap is shared by all rows and appended after every
 * price. Selection state is kept only in the items' select flags: this adapter reads them in
 * getSelectedLevel but never changes them, so the onLevelSelected owner must update the flags and
 * refresh the list.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveGuardLevel
import cn.galvivo.util.LogUtil
import cn.galvivo.utilcode.util.DensityUtils
import cn.galvivo.utilcode.util.ImageUtils
import cn.galvivo.utilcode.util.SpanUtils
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import widget2.BaseListAdapter
import widget2.ListItemHolder

class GuardLevelDialog(
    val context: Context,
    private val onLevelSelected: ((level: LiveGuardLevel, position: Int) -> Unit)?
) : BaseListAdapter<LiveGuardLevel>(context, R.layout.live_model_view_guard_level_list_item) {

    private val tag = GuardLevelDialog::class.java.simpleName

    /**
     * A 16dp square coin icon, built on the first onUpdate and reused by every row after that.
     */
    private var coinBitmap: Bitmap? = null

    /**
     * Returns null for an empty list. If the list has items but none is selected, it also returns
     * null.
     */
    fun getSelectedLevel(): LiveGuardLevel? {
        var result: LiveGuardLevel? = null
        val list = this.getData()
        if (list != null && list.isNotEmpty()) {
            // If several items are flagged, the first in list order is returned.
            result = list.firstOrNull { it.select == true }
        }
        return result
    }

    fun onDestroy() {
        LogUtil.log(tag, "onDestroy")
    }

    override fun onUpdate(helper: ListItemHolder?, item: LiveGuardLevel?, pos: Int) {
        LogUtil.log(tag, "onUpdate,,helper=$helper,item=$item,position=$pos")
        // A row with no holder or no item is left unbound.
        if (helper == null || item == null) return
        val root = helper.getView<View?>(R.id.root)

        val selectedDiscountTagView = helper.getView<View?>(R.id.selected_discount_tag_view)
        val selectedDiscountTagIconView = helper.getView<ImageView?>(R.id.selected_discount_tag_icon_view)
        val selectedDiscountTagTextView = helper.getView<TextView?>(R.id.selected_discount_tag_text_view)
        val selectedDurationTextView = helper.getView<TextView?>(R.id.selected_duration_text_view)
        val selectedPriceTextView = helper.getView<TextView?>(R.id.selected_price_text_view)

        val selectedFakePriceTextView = helper.getView<TextView?>(R.id.selected_fake_price_text_view)
        val normalDiscountTagView = helper.getView<View?>(R.id.normal_discount_tag_view)
        val normalDiscountTagIconView = helper.getView<ImageView?>(R.id.normal_discount_tag_icon_view)
        val normalDiscountTagTextView = helper.getView<TextView?>(R.id.normal_discount_tag_text_view)

        val normalDurationTextView = helper.getView<TextView?>(R.id.normal_duration_text_view)
        val normalPriceTextView = helper.getView<TextView?>(R.id.normal_price_text_view)

        val normalFakePriceTextView = helper.getView<TextView?>(R.id.normal_fake_price_text_view)

        val selectedFreeTagView = helper.getView<View?>(R.id.selected_free_tag_view)
        val selectedFreeDurationTextView = helper.getView<TextView?>(R.id.selected_free_duration_text_view)
        val selectedFreePriceTextView = helper.getView<TextView?>(R.id.selected_free_price_text_view)

        val freeTagView = helper.getView<View?>(R.id.free_tag_view)
        val freeDurationTextView = helper.getView<TextView?>(R.id.free_duration_text_view)
        val freePriceTextView = helper.getView<TextView?>(R.id.free_price_text_view)

        // Android cannot draw a recycled bitmap, so a recycled icon is rebuilt the same way as a
        // missing one.
        if (coinBitmap != null) {
            if (coinBitmap!!.isRecycled) {
                coinBitmap = ImageUtils.scale(
                    ImageUtils.drawable2Bitmap(ContextCompat.getDrawable(context, R.drawable.nim_ic_coin)),
                    DensityUtils.dp2px(16F),
                    DensityUtils.dp2px(16F)
                )
            }
        } else {
            coinBitmap = ImageUtils.scale(
                ImageUtils.drawable2Bitmap(ContextCompat.getDrawable(context, R.drawable.nim_ic_coin)),
                DensityUtils.dp2px(16F),
                DensityUtils.dp2px(16F)
            )
        }
        // The listener is set again on each bind because holders are reused, so it must capture
        // this row's pos and item.
        root?.setOnClickListener(fun(view: View?) {
            this@GuardLevelDialog.onItemClick(pos, item, view)
        })
        // Items without a non-zero original price show no discount tag
        var isFree = true
        // For example, fake_price null or 0 keeps isFree true, and fake_price 60 makes it false.
        if (item.fake_price != null) {
            if (item.fake_price != 0) isFree = false
        }
        // The early return in the free branch means no struck-through original price text is
        // written for free-style rows.
        if (isFree) {
            if (item.select) {
                selectedDiscountTagView?.setVisibility(View.GONE)
                normalDiscountTagView?.setVisibility(View.GONE)
                selectedFreeTagView?.setVisibility(View.VISIBLE)
                freeTagView?.setVisibility(View.GONE)
                // For example, guard_duration 30 gives the label "30天".
                selectedFreeDurationTextView?.setText(item.guard_duration.toString() + "天")
                // For example, real_price 50 produces the text "50" followed by the coin image.
                SpanUtils.with(selectedFreePriceTextView).append("" + item.real_price)
                    .appendImage(coinBitmap!!, 2).create()
            } else {
                selectedDiscountTagView?.setVisibility(View.GONE)
                normalDiscountTagView?.setVisibility(View.GONE)
                selectedFreeTagView?.setVisibility(View.GONE)
                freeTagView?.setVisibility(View.VISIBLE)
                freeDurationTextView?.setText(item.guard_duration.toString() + "天")
                SpanUtils.with(freePriceTextView).append("" + item.real_price)
                    .appendImage(coinBitmap!!, 2).create()
            }
            return
        } else {
            if (item.select) {
                // The selected and normal branches differ only in which set of views they fill;
                // each one hides the other three tags.
                selectedDiscountTagView?.setVisibility(View.VISIBLE)
                normalDiscountTagView?.setVisibility(View.GONE)
                selectedFreeTagView?.setVisibility(View.GONE)
                freeTagView?.setVisibility(View.GONE)
                selectedDiscountTagTextView?.setText(item.discount_text)
                selectedDurationTextView?.setText(item.guard_duration.toString() + "天")
                val builder = SpanUtils.with(selectedPriceTextView).append("" + item.real_price)
                builder.appendImage(coinBitmap!!, 2).create()
                // For example, fake_price 60 shows "原价 60钻", struck through, next to
                // the real price.
                SpanUtils.with(selectedFakePriceTextView).append("原价")
                    .append(" ")
                    .append(item.fake_price.toString() + "钻")
                    .setStrikethrough().create()
            } else {
                selectedDiscountTagView?.setVisibility(View.GONE)
                normalDiscountTagView?.setVisibility(View.VISIBLE)
                selectedFreeTagView?.setVisibility(View.GONE)
                freeTagView?.setVisibility(View.GONE)
                normalDiscountTagTextView?.setText(item.discount_text)
                normalDurationTextView?.setText(item.guard_duration.toString() + "天")
                val builder = SpanUtils.with(normalPriceTextView).append("" + item.real_price)
                builder.appendImage(coinBitmap!!, 2).create()
                SpanUtils.with(normalFakePriceTextView).append("原价")
                    .append(" ")
                    .append(item.fake_price.toString() + "钻")
                    .setStrikethrough().create()
            }
        }
    }

    @SensorsDataInstrumented
    fun onItemClick(position: Int, item: LiveGuardLevel, v: View?) {
        // A position outside the current data is still tracked as a click, but it does not reach
        // the callback.
        if (position >= this.getData().size || position < 0) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }
        // Only the item and its position are passed on; selection is not changed here.
        onLevelSelected?.invoke(item, position)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

}
