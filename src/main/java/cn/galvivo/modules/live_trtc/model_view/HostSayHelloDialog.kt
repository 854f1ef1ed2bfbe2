/*
 * Shows a greeting dialog with the anchor's icon and a tappable bullet line, both taken from a
 * LiveIMHostSayHello message. showDialog stores the message and callback and inflates the layout.
 * bindViews then looks up the child views, and setupDialogViews wires their clicks and loads the
 * icon, so both must run after dialogView and sayHello are set. Tapping the bullet hands its text
 * to the stored callback and closes the dialog, while the close button only closes it. Showing and
 * each click report a numbered stat event, and onDestroy closes any open dialog.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import analytics2.StatUtil
import app.base.mvp.BaseViewModel
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveIMHostSayHello
import cn.galvivo.util.LogUtil
import cn.galvivo.utilcode.util.DensityUtils
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class HostSayHelloDialog(private val activity: Activity) : BaseViewModel() {
    private val tag = HostSayHelloDialog::class.java.simpleName

    private var dialog: Dialog? = null
    private var sayHello: LiveIMHostSayHello? = null
    private var dialogView: View? = null
    /**
     * Receives the bullet text on tap; kept from the most recent accepted showDialog call.
     */
    private var onBulletSelected: ((String?) -> Unit)? = null

    private var bulletView: TextView? = null
    private var anchorIcon: ImageView? = null
    private var closeView: View? = null

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.log(tag, "onDestroy")

        dismissDialog()
    }

    @SensorsDataInstrumented
    fun onCloseClicked(v: View) {
        dismissDialog()
        StatUtil.onEvent(61018002)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    fun onBulletClicked(v: View) {
        // The callback runs before dismissDialog, so it fires while the dialog is still up; it
        // gets null if the message has no bullet_text.
        onBulletSelected?.invoke(sayHello?.bullet_text)
        dismissDialog()
        StatUtil.onEvent(61018003)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    fun showDialog(sayHello: LiveIMHostSayHello?, onBulletSelected: ((String?) -> Unit)?) {
        LogUtil.log(tag, "showDialog")

        if (isActivityDestroyed(activity)) {
            return
        }
        if (sayHello == null) {
            return
        }
        // Only one dialog at a time: a call while one is showing is ignored, keeping the first
        // message and callback.
        if (isDialogShowing(dialog)) {
            return
        }
        this.sayHello = sayHello
        this.onBulletSelected = onBulletSelected

        dialog = Dialog(activity)
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.layout_live_say_hello_dialog, null)
        dialog!!.setContentView(view)
        dialogView = view

        bindViews()
        setupDialogViews()

        // Neither back press nor an outside tap closes it; only the two buttons, onDestroy or
        // dismissDialog do.
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setCancelable(false)

        val window = dialog!!.window
        val lp = window?.attributes
        // The size is fixed at 302 by 261 dp, converted to pixels for the current screen density.
        lp?.width = DensityUtils.dp2px(302f)
        lp?.height = DensityUtils.dp2px(261f)
        window?.attributes = lp
        window?.attributes?.dimAmount = 0f
        window?.setBackgroundDrawableResource(R.color.transparent)
        dialog!!.show()

        StatUtil.onEvent(61018001)
    }

    fun dismissDialog() {
        LogUtil.log(tag, "dismissDialog")

        if (isDialogShowing(dialog)) {
            dialog?.dismiss()
            dialog = null
        }
    }

    fun bindViews() {
        LogUtil.log(tag, "initDialogViews")
        // Does nothing if called before showDialog has inflated the layout.
        val view = dialogView ?: return

        closeView = view.findViewById(R.id.iv_close)
        bulletView = view.findViewById(R.id.tv_say_hi)
        anchorIcon = view.findViewById(R.id.iv_anchor_head)
    }

    fun setupDialogViews() {
        LogUtil.log(tag, "setDialogViews")

        bulletView?.setOnClickListener { v -> onBulletClicked(v) }
        closeView?.setOnClickListener { v -> onCloseClicked(v) }
        ImageLoader.loadImageLegacy(activity, sayHello?.anchor_icon, 0, anchorIcon)
    }
}
