/*
 * Shows a PK invite banner with an avatar, a message and accept/cancel buttons, and keeps at most
 * one dialog in a singleton field. A new call to show dismisses any visible dialog first, and a
 * detach listener clears the field when the dialog's window goes away. Accept hands the callbacks
 * to the presenter and cancel runs secondAction. Every dismissal, whether by button, back press or
 * replacement, runs thirdAction.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import analytics2.StatUtil
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.presenter.PkPresenterV2
import cn.galvivo.modules.live_trtc.util.ScreenUtil

object PkInviteDialog {

    private var dialog: Dialog? = null
    private val tag = this::class.java.simpleName

    fun show(
        activity: Activity,
        avatar: String?,
        content: String?,
        isBottom: Boolean,
        callbacks: ThreeActionCallbacks?,
        presenter: PkPresenterV2?
    ) {
        // Dismissing the previous dialog fires its own dismiss listener, so the earlier callbacks'
        // thirdAction runs before the new dialog is built.
        dialog?.let {
            if (it.isShowing) it.dismiss()
        }
        dialog = Dialog(activity, R.style.easy_dialog)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_pk_invite, null)
        dialog?.setContentView(view)
        // Captures this instance so that a detach of an earlier dialog cannot null out a newer
        // one.
        val shown = dialog
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {
                if (dialog === shown) dialog = null
            }
        })
        bindViews(view, activity, avatar, content, callbacks, presenter)

        dialog?.window?.let { window ->
            val lp: WindowManager.LayoutParams? = window.attributes
            if (isBottom) {
                // Both placements use a width of the screen minus 26 dp and a height of 48 dp;
                // only the offsets and the horizontal gravity differ.
                lp?.width = ScreenUtil.getScreenWidth(activity) - ScreenUtil.dp2px(activity, 26f)
                lp?.height = ScreenUtil.dp2px(activity, 48f)
                lp?.y = ScreenUtil.dp2px(activity, 242f)
                window.setGravity(Gravity.BOTTOM)
                window.attributes = lp
            } else {
                lp?.width = ScreenUtil.getScreenWidth(activity) - ScreenUtil.dp2px(activity, 26f)
                lp?.height = ScreenUtil.dp2px(activity, 48f)
                lp?.x = ScreenUtil.dp2px(activity, 10f)
                lp?.y = ScreenUtil.dp2px(activity, 60f)
                window.setGravity(Gravity.BOTTOM or Gravity.LEFT)
                window.attributes = lp
            }
        }

        // setCancelable is left at its default, so a back press also closes the dialog and reaches
        // this listener.
        dialog?.setOnDismissListener { callbacks?.thirdAction?.invoke() }
        dialog?.show()
    }

    private fun bindViews(view: View?, activity: Activity, imageUrl: String?, text: String?, callbacks: ThreeActionCallbacks?, presenter: PkPresenterV2?) {
        val ivHead = view?.findViewById<ImageView>(R.id.iv_head)
        val tvContent = view?.findViewById<TextView>(R.id.tv_content)
        val btnAccept = view?.findViewById<TextView>(R.id.btn_accept)
        val btnCancel = view?.findViewById<TextView>(R.id.btn_cancel)

        ImageLoader.loadImageLegacy(activity, imageUrl, 0, ivHead)
        tvContent?.text = text ?: ""

        btnAccept?.setOnClickListener { v ->
            presenter?.getPkPrecondition(-1, 2, null, callbacks)
            dismissDialog()
            StatUtil.onEvent(53008018)
        }
        btnCancel?.setOnClickListener { v ->
            callbacks?.secondAction?.invoke()
            dismissDialog()
            StatUtil.onEvent(53008019)
        }
    }

    /**
     * Dismisses the dialog if it is showing; the reference is also cleared whenever the dialog's
     * window goes away by any other route.
     */
    private fun dismissDialog() {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
            dialog = null
        }
    }
}
