/*
 * Custom RelativeLayout that fills itself with a fixed layout and exposes the inflated child views
 * through public nullable fields. Every constructor calls initView, so the fields are set once
 * construction finishes, and callers then set images and text on them directly.
 */
package cn.galvivo.modules.live_trtc.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.galvivo.R

import cn.galvivo.im.view.CircleImageView

class LiveFloatViewV533 : RelativeLayout {

    var root: RelativeLayout? = null
    var ivBg: ImageView? = null
    var ivOutIcon: ImageView? = null
    var ivUserIcon: CircleImageView? = null
    var tvContent: TextView? = null
    var layoutTvContent: RelativeLayout? = null

    constructor(context: Context?) : super(context) {
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    /**
     * Inflates with attachToRoot set to true, so the layout's views become children of this view,
     * and findViewById searches this view's own tree. A field stays null if the layout has no view
     * with that id.
     */
    fun initView(context: Context?) {
        LayoutInflater.from(context).inflate(R.layout.view_live_float_v533, this, true)

        root = findViewById(R.id.root)
        ivBg = findViewById(R.id.ivBg)
        ivOutIcon = findViewById(R.id.ivOutIcon)
        ivUserIcon = findViewById(R.id.ivUserIcon)
        tvContent = findViewById(R.id.tvContent)
        layoutTvContent = findViewById(R.id.layoutTvContent)

    }
}
