/*
 * Shows a rule image in a dialog that is pinned to the bottom of the screen, spans the full screen
 * width and is 407dp tall. onCreate inflates the layout, looks up the three views and resizes the
 * window before it calls the base onCreate. The user can close the dialog with either of two close
 * buttons or by tapping outside it. Each button dismisses the dialog first and then reports the
 * click to the analytics auto-track helper.
 */
package cn.galvivo.modules.live_common.widget.view

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import cn.galvivo.R
import cn.galvivo.ui.dialog.BaseDialog
import cn.galvivo.util.AppUtil

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class LivePkRuleDialog(context: Context) : BaseDialog(context, R.style.FullScreenDialog) {

    private var topCloseView: ImageView? = null
    private var ruleImageView: ImageView? = null
    private var bottomCloseView: ImageView? = null

    override fun getTitle(): String? {
        return "PK玩法说明"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val inflater = LayoutInflater.from(context)

        // These attributes are read before the content view is set, then edited and written back a
        // few lines later, so the size and gravity changes take effect together.
        val lp = window?.attributes
        val view = inflater.inflate(R.layout.dialog_live_pk_rule,null)
        setContentView(view)

        topCloseView = findViewById(R.id.dialog_pk_rules_top_close)
        ruleImageView = findViewById(R.id.dialog_pk_rules_img)
        bottomCloseView = findViewById(R.id.dialog_pk_rules_bottom_close)

        lp?.width = AppUtil.getScreenWidth(context) //设置宽度
        // The height is a fixed 407dp converted to pixels, whatever the screen height is.
        lp?.height = AppUtil.dp2px(407F)
        window?.setGravity(Gravity.BOTTOM)
        window?.attributes = lp
        window?.setWindowAnimations(R.style.LivePkBottomDialogAnim)
        setCanceledOnTouchOutside(true)
        ruleImageView?.setBackgroundResource(R.mipmap.icon_live_pk_exeplain)

        topCloseView?.setOnClickListener{ view -> onCloseClick(view) }
        bottomCloseView?.setOnClickListener{ view -> onBottomCloseClick(view) }
        // The base onCreate runs last, after the content view, views and window layout are all in
        // place.
        super.onCreate(savedInstanceState)
    }

    @SensorsDataInstrumented
    private fun onCloseClick(view: View) {
        // Both close handlers behave the same, so the two buttons differ only in where they sit.
        dismiss()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    private fun onBottomCloseClick(view: View) {
        dismiss()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
    companion object{
        /**
         * Each call builds a new dialog that has not been shown yet, so the caller still has to
         * show it.
         */
        fun create(context: Context): LivePkRuleDialog = LivePkRuleDialog(context)
    }
}
