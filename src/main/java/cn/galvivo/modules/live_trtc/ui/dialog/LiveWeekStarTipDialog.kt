/*
 * Asks the streamer whether to spend a week-star privilege for a site-wide floating banner when
 * going live, in a centred dialog with its own background drawable. Only the use button runs
 * onUseCallback before dismissing. Close, not-use, back and an outside touch just dismiss.
 * showStarInfo fills in the counts and does nothing for null.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveParamWeekStar
import cn.galvivo.ui.dialog.BaseDialog

class LiveWeekStarTipDialog(
        context: Context,
        private var onUseCallback: (() -> Unit)?
) : BaseDialog(context) {
    override fun getTitle() = "飘屏提示"

    lateinit var use_button: TextView
    lateinit var tv_introduction: TextView
    lateinit var close: ImageView
    lateinit var not_use_button:TextView

    init {
        setContentView(R.layout.live_trtc_dialog_week_star_tip)
        use_button = findViewById(R.id.use_button)
        tv_introduction = findViewById(R.id.tv_introduction)
        close = findViewById(R.id.close)
        not_use_button = findViewById(R.id.not_use_button)
        // initWindow must run after the findViewById calls above, because it sets listeners on
        // those lateinit fields and would throw if they were unset.
        initWindow()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onUseClick(view: View) {
        // The callback runs before dismiss, and a null callback is skipped.
        onUseCallback?.invoke()
        dismiss()
    }

    private fun onNotUseClick(view: View) {
        dismiss()
    }

    private fun initWindow() {
        window?.run {
            setGravity(Gravity.CENTER)
            setBackgroundDrawableResource(R.drawable.shape_live_tip_dialog)
        }
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        close.setOnClickListener {
            onCloseClick(it)
        }

        use_button.setOnClickListener {
            onUseClick(it)
        }

        not_use_button.setOnClickListener {
            onNotUseClick(it)
        }
    }


    @SuppressLint("SetTextI18n")
    fun showStarInfo(star: LiveParamWeekStar?) {
        if (star == null) {
            return
        }
        // With send_piao_count 2 the button reads 使用(剩余次数2); the count is inserted straight from
        // the bean with no formatting.
        use_button.text = "使用(剩余次数${star.send_piao_count})"
        // The introduction names the total from send_piao_total, while the button shows the
        // remaining count from getSend_piao_count.
        tv_introduction.text ="注意: \n" +
                "1、只有选择【使用】该特权，才会有全站广播飘屏 \n" +
                "2、只有${star.send_piao_total}次全站飘屏特权，每次开播时选择使用该特权，都会扣除一次使用次数。若开播未使用该特权，则无全站飘屏，剩余次数不变 \n" +
                "3、当剩余次数为0，再次开播时将不再有此弹窗"

    }
}
