/*
 * Shows one full-width PK precondition dialog, with the bean's content as its text and its buttons
 * chosen by the bean's status. The confirm button's action depends on the action argument. It
 * either starts matching, or sends an invite through the presenter and updates the presenter's
 * pkMode on success, or runs the caller's first callback. The single Dialog is held in the object,
 * so a call made while a dialog is still showing on a live activity is ignored, along with all of
 * its arguments.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LivePkPlayersBeanClient
import cn.galvivo.modules.live_trtc.bean.PKPreconditionBean
import cn.galvivo.modules.live_trtc.presenter.PkPresenterV2
import cn.galvivo.util.ToastUtils2

object LivePkPreconditionDialog {

    /**
     * These codes are compared with show's action argument. 0 makes the confirm button start
     * matching, 1 sends an invite to the data's user, and 2 runs firstAction.
     */
    const val ACTION_CLOSE = 0
    const val ACTION_REQUEST = 1
    const val ACTION_CONFIRM = 2

    // 待发起
    var STATUS_PENDING = 1
    // 生效中
    var STATUS_ACTIVE = 2

    /**
     * Holds the last dialog built. It is never set back to null on dismiss, so the check in show
     * relies on isShowing and the owner activity, not on null.
     */
    private var dialog: Dialog? = null

    /**
     * 显示前置条件弹窗
     * @param pkType PK类型
     * @param action 按钮动作类型：0开始匹配 1邀请PK 2执行回调
     * @param threeActionCallbacks 按钮动作回调
     */
    fun show(activity: Activity,
             presenter: PkPresenterV2?,
             pkPreconditionBean: PKPreconditionBean,
             pkType: Int,
             action: Int,
             data: LivePkPlayersBeanClient?,
             threeActionCallbacks: ThreeActionCallbacks?,
    ) {

        // A new dialog is built only when none exists, the previous one is no longer showing, or
        // its owner activity is null, finishing or destroyed. Otherwise the whole call does
        // nothing.
        if (null == dialog  ||  !dialog!!.isShowing
            || dialog!!.ownerActivity.let { it == null || it.isFinishing || it.isDestroyed }) {
            dialog = Dialog(activity, R.style.live_dialog_FullScreenStyle)
            // The owner is recorded so that a later show can tell whether this dialog's activity
            // has finished or been destroyed.
            dialog!!.setOwnerActivity(activity)
            val inflater = LayoutInflater.from(activity)
            val view = inflater.inflate(R.layout.dialog_live_pk_precondition, null)
            dialog!!.setContentView(view)

            val window = dialog!!.window
            if (null != window) {
                // Clearing the decor padding and then setting MATCH_PARENT width lets the content
                // span the screen width, while its height follows the content.
                window.decorView?.setPadding(0, 0, 0, 0)
            }
            val layoutParams = window?.getAttributes()
            if (null != layoutParams) {
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            }
            if (null != layoutParams) {
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            window?.attributes = layoutParams

            val tvBtn = view.findViewById<TextView>(R.id.txtYes)
            val cancel = view.findViewById<TextView>(R.id.cancel)
            val close = view.findViewById<TextView>(R.id.close)

            val tvContent = view.findViewById<TextView>(R.id.txtTitle)
            tvContent.setText(pkPreconditionBean.content)

            tvBtn.setOnClickListener {
                // 立即邀请
                if (action == ACTION_CLOSE) {
                    presenter?.startMatchPkUser(pkType)
                } else if (action == ACTION_REQUEST) {
                    presenter?.invitePk(pkType,  "${data?.player?.user_info?.id}") { response ->
                        if (response?.state == 200) {
                            data?.let {
                                val userType = data.userType
                                if (null != userType) {
                                    // Maps the invitee's userType to the presenter's pkMode: 1
                                    // gives 2 and 2 gives 3. A null or other userType keeps the
                                    // current pkMode, and onMatchSuccess is called in every case.
                                    if (userType ==  1) {
                                        presenter.pkMode = 2
                                    } else if (userType ==  2) {
                                        presenter.pkMode = 3
                                    }
                                }
                            }

                            presenter.onMatchSuccess(pkType)
                        } else {
                            // A null or non-200 response shows the server message, or "error" when
                            // that message is null.
                            ToastUtils2.showShortToast(response?.msg ?: "error")
                        }
                    }
                } else if (action == ACTION_CONFIRM) {
                    threeActionCallbacks?.let {
                        it.firstAction?.invoke()
                    }
                }

                // Runs as soon as the request has started, so the dialog closes without waiting
                // for the invite response.
                dialog?.dismiss()
            }
            cancel?.setOnClickListener {
                dialog?.dismiss()
            }
            close?.setOnClickListener {
                dialog?.dismiss()
            }

            val status = pkPreconditionBean.status
            // Pending shows the confirm and cancel buttons, and active shows only close. Any other
            // status leaves the visibilities as the layout defines them.
            if (status ==  STATUS_PENDING) {
                // 待发起
                tvBtn.setVisibility(View.VISIBLE)
                cancel?.setVisibility(View.VISIBLE)
                close?.setVisibility(View.GONE)
            } else if (status ==  STATUS_ACTIVE) {
                // 生效中
                tvBtn.setVisibility(View.GONE)
                cancel?.setVisibility(View.GONE)
                close?.setVisibility(View.VISIBLE)
            }

            dialog?.show()
        }
    }
}
