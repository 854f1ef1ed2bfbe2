/*
 * Shows a centered dialog with a close button and one screen-width image loaded from the bean's
 * img; tapping the image opens the bean's route and then closes the dialog.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import cn.galvivo.modules.live_trtc.bean.LiveNobelReminderBean
import cn.galvivo.ui.dialog.BaseDialog
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.AppUtil
import cn.galvivo.utilcode.util.ScreenUtils
import cn.galvivo.R
import app.util2.ImageLoader

class LiveNobleReminderDialog(
    context: Context, private var nobleReminderBean: LiveNobelReminderBean
) : BaseDialog(context, 2131952808) {

    override fun getTitle() = "贵宾提示"

    private var ivClose: ImageView? = null

    private var ivImage: ImageView? = null

    /**
     * The content view and the views are set up before super.onCreate runs, and setupViews runs
     * after it, so the sizing and the listeners act on views that already exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(2131560185)

        ivClose = findViewById(R.id.iv_close)
        ivImage = findViewById(R.id.iv_image)

        window?.setGravity(Gravity.CENTER)
        window?.setWindowAnimations(2131951902)
        setCanceledOnTouchOutside(true)
        super.onCreate(savedInstanceState)

        setupViews()
    }

    private fun setupViews() {
        ivClose?.setOnClickListener {
            dismiss()
        }

        // Image fills the screen width minus margins, keeping a 302:415 aspect ratio
        ivImage?.apply {
            val lp = layoutParams
            lp.width = ScreenUtils.getScreenWidth() - AppUtil.dp2px(72f)
            // For example, a 1080 px screen at density 3 gives a width of 1080 - 216 = 864 px and
            // a height of 864 * 415 / 302 = 1187 px; multiplying before dividing leaves integer
            // truncation to the last step.
            lp.height = (ScreenUtils.getScreenWidth() - AppUtil.dp2px(72f)) * 415 / 302
            layoutParams = lp
        }
        ImageLoader.loadImageSimple(context, nobleReminderBean.img, ivImage)
        ivImage?.setOnClickListener {
            // Navigation runs first, and only afterwards is the dialog dismissed.
            UnifyJumpHandler.INS.jump(context, nobleReminderBean.route, false)
            dismiss()
        }
    }
}
