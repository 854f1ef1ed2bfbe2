/*
 * Shows a 302 dp wide, centred reward-claim dialog whose amount rolls up as a digit animation from
 * zero. Construction inflates the layout, sizes the window, starts the animation and binds the
 * buttons, in that order. The amount is fixed by the constructor. Both the close and the get
 * buttons only dismiss the dialog.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.galvivo.R
import cn.galvivo.ui.dialog.BaseDialog
import cn.galvivo.util.AppUtil
import cn.galvivo.utilcode.util.ThreadUtils2
import com.yy.mobile.rollingtextview.RollingTextView

/**
 * 领取任务奖励
 */
class LiveTaskGetDialog(context: Context, private val amount: Int) : BaseDialog(context, R.style.bottom_dialog_style) {
    override fun getTitle() = "领悟任务奖励"
    lateinit var close: ImageView
    lateinit var get_button: ImageView
    lateinit var tv_money: RollingTextView

    init {
        setContentView(R.layout.live_trtc_dialog_get_task)
        initViews()
    }

    private fun updateMoneyText() {
        tv_money.setText(amount.toString())
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onGetClick(view: View) {
        dismiss()
    }

    private fun initMoneyAnimation() {
        // Each roll lasts 1000 ms. The view starts at "0", and the digit order lets each place
        // roll through 0 to 9. So for amount 25 the text rolls from 0 to 25 once the delayed
        // update runs 300 ms later.
        tv_money.setAnimationDuration(1000)
        tv_money.setText("0")
        tv_money.addCharOrder("0123456789")
        // 延迟后滚动到实际金额
        ThreadUtils2.runOnUiThreadDelayed({
            updateMoneyText()
        }, 300)

    }

    private fun initViews() {
        close = findViewById(R.id.close)
        get_button = findViewById(R.id.get_button)
        tv_money = findViewById(R.id.tv_money)

        window?.run {
            setLayout(AppUtil.dp2px(302f), ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)
        }
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        initMoneyAnimation()

        close.setOnClickListener {
            onCloseClick(it)
        }

        get_button.setOnClickListener {
            onGetClick(it)
        }
    }
}
