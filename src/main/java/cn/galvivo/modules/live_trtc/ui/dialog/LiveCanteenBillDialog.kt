/*
 * Shows a bottom sheet that lists gift and coin change records, with an empty-state view when
 * there are none. The layout is inflated and the views are looked up in the init block, so the
 * dialog can take data as soon as it is constructed. Callers pass data through showBills, which
 * may run repeatedly. Each call switches between the empty view and the list, creates the nested
 * adapter and layout manager on first use, and replaces the adapter's rows.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.modules.live_trtc.bean.LiveCanteenBillBean
import cn.galvivo.modules.live_trtc.bean.LiveCanteenBillInfo
import cn.galvivo.ui.dialog.BaseDialog
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.CollectionUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.util2.ImageLoader

class LiveCanteenBillDialog(context: Context): BaseDialog(context) {
    var billAdapter : LiveCanteenBillAdapter? = null
    var closeButton: ImageView? = null
    var emptyView: LinearLayout? = null
    var billList: RecyclerView? = null

    init {
        setContentView(2131559051)
        // The values -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the sheet spans the full
        // screen width and is only as tall as its content.
        window?.setLayout(-1, -2)
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(2131951902)
        window?.setBackgroundDrawableResource(2131235165)
        // bindViews runs inside init, so the views are found before any showBills call.
        bindViews()
    }

    override fun getTitle(): String {
        return "收支记录"
    }

    fun bindViews() {
        closeButton = findViewById(2131362702)
        emptyView = findViewById(2131365793)
        billList = findViewById(2131366939)
        closeButton?.setOnClickListener { v: View ->
            dismiss()
        }
    }

    fun showBills(bean: LiveCanteenBillBean?) {
        // A null bean is ignored and leaves whatever the dialog showed before.
        if (bean == null) {
            return;
        }
        var isEmpty = CollectionUtils.isEmpty(bean.result)
        if (isEmpty) {
            emptyView?.visibility = View.VISIBLE
            billList?.visibility = View.GONE
            // Returning here skips adapter setup, so a first call with an empty result creates no
            // adapter.
            return;
        }
        emptyView?.visibility = View.GONE
        billList?.visibility = View.VISIBLE

        // The layout manager and adapter are attached only once, and later calls reuse them.
        if (billAdapter == null) {
            billAdapter = LiveCanteenBillAdapter()
            billList?.layoutManager = LinearLayoutManager(context)
            billList?.adapter = billAdapter
        }
        // toMutableList hands the adapter its own list, so later changes to bean.result do not
        // change the rows shown.
        billAdapter?.setNewInstance(bean.result?.toMutableList())
    }

    class LiveCanteenBillAdapter : BaseQuickAdapter<LiveCanteenBillInfo, BaseViewHolder>(2131559052) {
        override fun convert(holder: BaseViewHolder, item: LiveCanteenBillInfo) {
            val tvGiftName = holder.getView<TextView>(2131363360) as TextView
            val tvGiftTime = holder.getView<TextView>(2131362372) as TextView
            val tvGiftNum = holder.getView<TextView>(2131362371) as TextView
            val ivGiftIcon = holder.getView<ImageView>(2131363386) as ImageView

            // A missing name or time is shown as empty text.
            tvGiftName.text = item.gift_name ?: ""
            tvGiftTime.text = item.created_at ?: ""
            // A pay_type of 1 gives a plus sign and every other value gives a minus. For example,
            // change_coins 50 shows as "+50" or "-50".
            tvGiftNum.text = (if (item.pay_type == 1) "+" else "-") + item.change_coins
            // With an empty icon the image view is cleared, so a recycled holder does not keep
            // showing the previous row's icon.
            if (ValidationUtils.isStringNotEmpty(item.gift_icon)) {
                ImageLoader.loadImage(holder.itemView.context, item.gift_icon, 0, ivGiftIcon)
            } else {
                ivGiftIcon.setImageDrawable(null)
            }
        }
    }
}
