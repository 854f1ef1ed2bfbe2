/*
 * A floating live-room banner that inflates a fixed layout with a background, two icons and a text
 * line, and forwards taps to callBack.onClick.
 */
package cn.galvivo.modules.live_trtc.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.galvivo.R

class LiveFloatView : FrameLayout {
    var callBack: ItemClickListener? = null
    var root: FrameLayout? = null
    var ivBg: ImageView? = null
    var ivOutIcon: ImageView? = null
    var ivUserIcon: ImageView? = null
    var tvContent: TextView? = null

    /**
     * Each of the three constructors runs initView, so the child fields are filled however the
     * view is created.
     */
    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        // The layout and ids come from com.kwad.sdk.R, not cn.galvivo.R, so the layout must exist
        // under that R class.
        LayoutInflater.from(context).inflate(R.layout.live_trtc_mall_float_view, this, true)
        root = findViewById(R.id.root)
        ivBg = findViewById(R.id.iv_bg)
        ivOutIcon = findViewById(R.id.iv_out_icon)
        ivUserIcon = findViewById(R.id.iv_user_icon)
        tvContent = findViewById(R.id.tv_content)

        // Taps on the whole root and on the text both end in the same onClick. callBack is read at
        // tap time, so it may be assigned after construction, and while it is null taps do
        // nothing.
        root?.setOnClickListener {
            callBack?.onClick()
        }
        tvContent?.setOnClickListener {
            callBack?.onClick()
        }
    }


}
