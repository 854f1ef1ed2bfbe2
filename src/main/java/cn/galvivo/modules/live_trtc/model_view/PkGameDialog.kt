/*
 * Shows a fixed-size PK game dialog with no dimming and closes it after a 15-second countdown.
 * show picks a player layout for kinds 1–2 or a notice layout for kinds 3–5, then findViews and
 * bindButtons fill the title image and button; bindButtons starts the countdown. Each timer tick
 * lowers the shared countdown and rewrites the button label. dismiss closes the dialog, stops the
 * timer and resets the counter. In the player layout, a button of type "join" also sends a sign-up
 * request and toasts the result.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.app.Dialog
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import app.base.mvp.BaseViewModel
import app.util2.ImageLoader

import api.ApiClient

import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveIM2110PkGame
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.ToastUtils2
import cn.galvivo.utilcode.util.DensityUtils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class PkGameDialog(private val activity: Activity?): BaseViewModel() {
    private val tag: String = PkGameDialog::class.java.simpleName
    private var dialog: Dialog? = null
    private var game: LiveIM2110PkGame? = null
    private var contentView: View? = null

    private var titleImage: ImageView? = null

    private var joinText: TextView? = null
    private var joinIcon: ImageView? = null

    private var confirmText: TextView? = null
    private var confirmIcon: ImageView? = null

    /**
     * Starting number of seconds, and the value dismiss resets countdown to.
     */
    private val countdownTotal = 15

    /**
     * Seconds left; lowered once per tick and reset by dismiss, so each new show starts again at
     * 15.
     */
    private var countdown = countdownTotal

    /**
     * Current tick subscription, kept so that dismiss and startCountdown can stop it.
     */
    private var timerDisposable: Disposable? = null

    /**
     * The game is stored before the activity and kind checks, so it is kept even when nothing is
     * shown; a kind outside 1–5 (e.g. 6) shows no dialog.
     */
    fun show(game: LiveIM2110PkGame?) {
        if (game == null) {
            return
        }
        this.game = game
        if (isActivityDestroyed(activity)) {
            return
        }
        var layout: Int? = null
        if (game.kind == 1 || game.kind == 2) {
            layout = R.layout.live_trtc_dialog_pk_player
        } else if (game.kind == 3 || game.kind == 4 || game.kind == 5) {
            layout = R.layout.live_trtc_dialog_pk_notice
        }
        if (layout == null) {
            return
        }
        // Closes any earlier dialog and timer first, so repeated calls don't leave two dialogs or
        // two timers running.
        dismiss()
        dialog = Dialog(activity!!)
        val view = LayoutInflater.from(activity).inflate(layout, null)
        dialog?.setContentView(view)
        contentView = view
        // findViews must run before bindButtons, which reads the views it assigns.
        findViews()
        bindButtons()

        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)

        // Back goes through dismiss so the timer stops too; returning false still lets the dialog
        // handle the key itself.
        dialog?.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss()
            }
            return@setOnKeyListener false
        }

        val window = dialog?.window
        val lp = window?.attributes
        // Fixed 302×368 dp size, converted to pixels.
        lp?.width = DensityUtils.dp2px(302f)
        lp?.height = DensityUtils.dp2px(368f)

        window?.attributes = lp

        val wlp = window?.attributes

        wlp?.dimAmount = 0f

        window?.setBackgroundDrawableResource(R.color.transparent)
        dialog?.show()
    }

    /**
     * The dialog reference is cleared only when the dialog is showing, but the timer is always
     * disposed and the count reset, so this can run with no dialog open.
     */
    fun dismiss() {
        if (isDialogShowing(dialog)) {
            dialog?.dismiss()
            dialog = null
        }
        timerDisposable?.dispose()
        timerDisposable = null
        countdown = countdownTotal
    }

    fun findViews() {
        // With no inflated view, returns without touching the earlier view references.
        val v = contentView ?: return
        titleImage = v.findViewById(R.id.iv_title)
        joinText = v.findViewById(R.id.text_join)
        joinIcon = v.findViewById(R.id.icon_join)
        confirmText = v.findViewById(R.id.text_confirm)
        confirmIcon = v.findViewById(R.id.icon_confirm)
    }

    fun bindButtons() {
        ImageLoader.loadImageWithDefaults(activity, game?.title_img, 0, titleImage)
        if (game?.kind == 1 || game?.kind == 2) {
            // The player layout uses only the first button; its label starts at the full count,
            // e.g. text "X" shows "X(15)s".
            if (game?.btn_list?.isNotEmpty() == true) {
                val btn = game?.btn_list?.get(0)
                joinText?.text = "${btn?.text ?: ""}(${countdownTotal})s"
                ImageLoader.loadImageWithDefaults(activity, btn?.bg_icon, 0, joinIcon)

                // Only a button of type "join" sends the sign-up; every click closes the dialog.
                joinText?.setOnClickListener { v ->
                    if (btn?.type == "join") {
                        submitSignUp()
                    }
                    dismiss()
                }
            }
        } else if (game?.kind == 3 || game?.kind == 4 || game?.kind == 5) {
            // The notice layout binds its button only when there is exactly one; otherwise the
            // confirm views keep their layout contents.
            if (game?.btn_list?.size == 1) {
                val btn = game?.btn_list?.get(0)
                confirmText?.text = "${btn?.text ?: ""}(${countdownTotal})s"
                confirmText?.setOnClickListener { _ ->
                    dismiss()
                }
                ImageLoader.loadImageWithDefaults(activity, btn?.bg_icon, 0, confirmIcon)
            }
        }
        // The countdown runs for both layouts, even when no button was bound.
        startCountdown()
    }

    fun startCountdown() {
        timerDisposable?.dispose()
        timerDisposable = null
        // The first tick fires after one second, then once a second.
        Observable.interval(1, 1, TimeUnit.SECONDS).compose(RxSchedulers.ioToMainTransformer()).subscribe(
            object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    // Registered with the view model's subscriptions as well as kept in
                    // timerDisposable.
                    addSubscribe(d)
                    timerDisposable = d
                }

                override fun onNext(t: Long) {
                    // Example: after 15 ticks the count goes from 15 to 0, the label shows "(0)s",
                    // and dismiss disposes the timer and resets the count to 15.
                    countdown--
                    if (game?.kind == 1 || game?.kind == 2) {
                        val btn = game?.btn_list?.getOrNull(0)
                        joinText?.text = "${btn?.text ?: ""}(${countdown})s"
                    } else if (game?.kind == 3 || game?.kind == 4 || game?.kind == 5) {
                        // From the first tick, the notice label uses fixed text instead of the
                        // button's own text.
                        confirmText?.text = "确认(${countdown})s"
                    }
                    // The count is checked only for exactly zero; dismiss disposes the timer here,
                    // so no further ticks push it below zero.
                    if (countdown == 0) {
                        dismiss()
                    }
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            }
        )
    }

    fun submitSignUp() {
        val apiService = ApiClient.getInstance().getOrCreateApiService()
        apiService.joinPkGame().compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<EmptyResponse>> {
                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                override fun onNext(t: BaseResponse<EmptyResponse>) {
                    // State 200 counts as success; in both branches the server message is
                    // preferred over the fallback text.
                    if (t.state == 200) {
                        ToastUtils2.showShortToast(t.msg ?: "报名成功")
                    } else {
                        ToastUtils2.showShortToast(t.msg ?: "sever error")
                    }
                }

                // A failed request shows only a generic message.
                override fun onError(e: Throwable) {
                    ToastUtils2.showShortToast("sever error")
                }

                override fun onComplete() {

                }
            })
    }
}
