/*
 * Shows a dialog for exchanging some units of one gift for coins. bindGoods stores the item and
 * fills the labels. A text watcher on the count field keeps the count in range and shows count
 * times unit price. The minus, plus and max buttons only rewrite that field, so every total update
 * goes through the watcher. Confirm passes the gift id and the count to onExchange, then closes.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.util2.ImageLoader
import cn.galvivo.modules.live_trtc.bean.LiveBoxGoodsBean
import cn.galvivo.ui.dialog.BaseDialog
import cn.galvivo.R

/**
 * onExchange is a var, so it can be replaced after construction. It receives gift_id (0 if nothing
 * is bound) and the chosen count.
 */
class LiveCanteenExchangeBoxDialog(
    context: Context,
    var onExchange: ((giftId: Int, count: Int) -> Unit)?,
) : BaseDialog(context) {

    private var countInput: EditText? = null
    private var nameView: TextView? = null
    private var countView: TextView? = null
    private var priceView: TextView? = null
    private var iconView: ImageView? = null
    private var closeButton: ImageView? = null
    private var totalPriceView: TextView? = null
    private var minusButton: ImageView? = null
    private var plusButton: ImageView? = null
    private var maxButton: ImageView? = null
    private var confirmButton: TextView? = null

    /**
     * Set only by bindGoods. While it is null, the watcher treats the limit as 0 and the unit
     * price as 1.
     */
    private var goods: LiveBoxGoodsBean? = null

    /**
     * Views are looked up before setupViews because its listeners attach to these references. A
     * missing id leaves its field null, and every ?. call on it does nothing.
     */
    init {
        setContentView(R.layout.live_dialog_canteen_exchange_box)
        countInput = findViewById(R.id.count_input)
        nameView = findViewById(R.id.name_view)
        countView = findViewById(R.id.count_view)
        priceView = findViewById(R.id.price_view)
        iconView = findViewById(R.id.icon_view)
        closeButton = findViewById(R.id.close)
        totalPriceView = findViewById(R.id.total_price_view)
        minusButton = findViewById(R.id.minus_button)
        plusButton = findViewById(R.id.plus_button)
        maxButton = findViewById(R.id.max_button)
        confirmButton = findViewById(R.id.confirm_button)
        setupViews()
    }


    override fun getTitle(): String {
        return "兑换金币"
    }

    @SuppressLint("SetTextI18n")
    private fun setupViews() {
        window?.setGravity(Gravity.CENTER)
        window?.setBackgroundDrawableResource(R.drawable.common_bg_dialog_corner10)
        setCancelable(true)
        closeButton?.setOnClickListener {
            dismiss()
        }

        // Keeps the count between 1 and the available amount and updates the total price
        countInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Setting text here re-enters this method, and the loop settles because each
            // replacement value is in range. Example: with gift_count 5 and price 10, typing 9
            // resets the field to "5", and the rerun shows 50 coins. An emptied field becomes "1",
            // and with gift_count 0 that "1" is then cut to "0".
            override fun afterTextChanged(s: Editable) {
                val text = countInput?.text.toString()
                if (TextUtils.isEmpty(text)) {
                    countInput?.setText("1")
                } else {
                    val i = text.toInt()
                    val maxCount = goods?.gift_count ?: 0
                    if (i > maxCount) {
                        countInput?.setText("${goods?.gift_count ?: 0}")
                    } else if (i < 1 && maxCount >= 1) {
                        countInput?.setText("1")
                    } else {
                        totalPriceView?.let {
                            val price = goods?.price ?: 1
                            it.text = "${price * text.toInt()}金币"
                        }
                    }
                }

            }
        })

        // Keeps the count at 1 or more. The new text passes through the watcher, which updates the
        // total.
        minusButton?.setOnClickListener {
            val i = countInput?.text.toString().toInt()
            if (i <= 1) {
            } else {
                countInput?.setText("${i - 1}")
            }
        }
        // Stops at gift_count. If the field already shows that many or more, the click does
        // nothing.
        plusButton?.setOnClickListener {
            val i = countInput?.text.toString().toInt()
            val maxCount = goods?.gift_count ?: 0

            if (i >= maxCount) {

            } else {
                countInput?.setText("${i + 1}")
            }
        }
        // Fills in gift_count, and the watcher then recomputes the total.
        maxButton?.setOnClickListener {
            countInput?.setText("${goods?.gift_count ?: 0}")
        }
        // Reads the field at click time, so the count sent is whatever the watcher last left in
        // place.
        confirmButton?.setOnClickListener {
            val count = countInput?.text.toString().toInt()
            onExchange?.invoke(goods?.gift_id ?: 0, count)
            dismiss()
        }


    }

    @SuppressLint("SetTextI18n")
    fun bindGoods(g: LiveBoxGoodsBean?) {
        // A null argument keeps any earlier goods and labels.
        if (g == null) {
            return
        } else {
            // Stored before setText("1") below, so the watcher works out the first total with this
            // item's limit and price.
            this.goods = g
            ImageLoader.loadImageWithCrossFade(
                context, g.gift_icon,
                R.drawable.art_defaultpic, iconView
            )
            countInput?.setText("1")
            nameView?.text = g.gift_name ?: ""
            countView?.text = "数量:${g.gift_count ?: 0}个"
            priceView?.text = "单价:${g.price ?: 0}金币"
        }
    }


}
