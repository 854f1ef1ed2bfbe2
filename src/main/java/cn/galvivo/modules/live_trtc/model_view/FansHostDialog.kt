/*
 * Shows a bottom-anchored dialog with an avatar and a name taken from a TextDialogParams, plus
 * close and follow buttons that report "ignore" or "follow" through that object's callback. show
 * has to run first: it stores the params and inflates the layout, then bindViews looks up the
 * child views before bindData fills them and wires the clicks, since bindData writes into those
 * views. Later, showFollowed restyles the follow button and, when its state is true, dismisses the
 * dialog after a one-second timer whose subscription is passed to addSubscribe. dismissDialog
 * drops the dialog reference so a later show can build a new one, and onDestroy calls it.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import analytics2.StatUtil
import app.base.mvp.BaseViewModel
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.ValidationUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class FansHostDialog : BaseViewModel() {
    private val TAG = this.javaClass.simpleName

    private var dialog: Dialog? = null
    private var rootView: View? = null
    /**
     * Set on every non-null show call, even when that call then returns early for a destroyed
     * activity or a dialog that is already showing.
     */
    private var config: TextDialogParams? = null

    private var avatarView: ImageView? = null
    private var nameView: TextView? = null
    private var closeView: ImageView? = null
    private var followView: TextView? = null

    override fun onDestroy() {
        super.onDestroy()
        dismissDialog()
    }

    fun showFollowed(state: Boolean) {
        followView?.isSelected = state
        followView?.text = "已关注"
        followView?.setTextColor(Color.parseColor("#ff898f9b"))
        // Close the dialog one second after following.
        if (state) Observable.timer(1000, TimeUnit.MILLISECONDS)
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<Long> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                override fun onError(e: Throwable) {
                }

                override fun onNext(aLong: Long) {
                    dismissDialog()
                }
            })
    }

    /**
     * Only a showing dialog is dismissed and nulled; a dialog that exists but is hidden keeps its
     * reference, so isDialogShowing decides whether show can replace it.
     */
    fun dismissDialog() {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
            dialog = null
        }
    }

    private fun bindViews() {
        if (rootView == null) return
        avatarView = rootView!!.findViewById(R.id.iv_avatar)
        nameView = rootView!!.findViewById(R.id.tv_name)
        closeView = rootView!!.findViewById(R.id.iv_close)
        followView = rootView!!.findViewById(R.id.tv_follow)
    }

    private fun bindData() {
        // Does nothing until show has stored params; an empty title skips the image load and
        // leaves avatarView untouched.
        if (config == null) return
        if (ValidationUtils.isStringNotEmpty(config?.title)) {
            ImageLoader.loadImageLegacy(config?.activity, config?.title, 0, avatarView)
        }
        // The string template turns a null message into the text "null".
        nameView?.text = "${config?.message}"
        closeView?.setOnClickListener {
            config?.callback?.invoke("ignore")
            dismissDialog()
            StatUtil.onEvent(53008002)
        }
        // Unlike close, follow does not dismiss here; the dialog closes once showFollowed(true)
        // has run and its timer fires.
        followView?.setOnClickListener {
            config?.callback?.invoke("follow")
            StatUtil.onEvent(53008001)
        }
    }

    fun show(config: TextDialogParams?) {
        if (config == null) return
        this.config = config
        if (isActivityDestroyed(config.activity)) return
        if (isDialogShowing(dialog)) return
        dialog = Dialog(config.activity!!, R.style.simpleDialogStyle)
        val inflater = LayoutInflater.from(config.activity)
        rootView = inflater.inflate(R.layout.view_fans_comein, null)
        dialog!!.setContentView(rootView!!)
        bindViews()
        bindData()
        val window = dialog!!.window
        window?.run {
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawableResource(R.color.transparent)
            setWindowAnimations(R.style.animBottom)
        }
        // Touching outside cancels the dialog without calling the callback, so neither "ignore"
        // nor "follow" is reported.
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
    }
}
