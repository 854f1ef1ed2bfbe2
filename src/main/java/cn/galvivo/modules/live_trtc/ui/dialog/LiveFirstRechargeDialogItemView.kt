/*
 * Inflates one prize row into this LinearLayout and fills its icon, title and amount through bind;
 * LiveFirstRechargeDialog creates one of these per prize.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.galvivo.R
import app.util2.ImageLoader

class LiveFirstRechargeDialogItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var iconView: ImageView? = null

    private var titleView: TextView? = null

    private var amountView: TextView? = null

    init {
        // The layout is attached to this view itself, so the child ids are looked up once, at
        // construction.
        LayoutInflater.from(context).inflate(R.layout.dialog_live_first_recharge_item, this, true)
        iconView = findViewById(R.id.icon)
        titleView = findViewById(R.id.title)
        amountView = findViewById(R.id.amount)
    }

    /**
     * A null title or amount leaves that text empty; the icon is loaded through ImageLoader with a
     * cross-fade.
     */
    fun bind(icon: String?, title: String?, amount: String?) {
        ImageLoader.loadImageWithCrossFade(context, icon, 0, iconView)
        titleView?.text = title
        amountView?.text = amount
    }

}
