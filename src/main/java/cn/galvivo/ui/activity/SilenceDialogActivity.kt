/*
 * Shows a dialog-style screen built from a SilenceDialogBean passed in the intent under
 * "silence_bean". onCreate finds the views, then initView attaches the click handlers and initData
 * fills the title, content and both buttons. Each handler reads the bean field at click time, so
 * it sees the value initData stored. A button with a route jumps through UnifyJumpHandler, a
 * button without one closes the screen, and tapping the root layout also closes it.
 */
package cn.galvivo.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.galvivo.application.BaseActivity
import cn.galvivo.ui.activity.bean.SilenceDialogBean
import cn.galvivo.ui.handler.UnifyJumpHandler

import cn.galvivo.R


class SilenceDialogActivity : BaseActivity() {
    var rootLayout: ConstraintLayout? = null
    var cancelButton: TextView? = null
    var okButton: TextView? = null
    var titleView: TextView? = null
    var contentView: TextView? = null
    var buttonBar: View? = null
    var silenceBean: SilenceDialogBean? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.dialog_silence)
        this.rootLayout = this.findViewById(R.id.root_layout) as ConstraintLayout?
        this.cancelButton = this.findViewById(R.id.tv_cancel) as TextView?
        this.okButton = this.findViewById(R.id.tv_ok) as TextView?
        this.titleView = this.findViewById(R.id.tv_title) as TextView?
        this.contentView = this.findViewById(R.id.tv_content) as TextView?
        this.buttonBar = this.findViewById(R.id.iv_button_bar)
        // initView must run after the views are found, because it attaches listeners through
        // nullable fields and skips any field that is still null.
        this.initView()
        this.initData()
    }

    override fun onPause() {
        super.onPause()
        // Requests no transition animation, so the screen changes without one.
        this.overridePendingTransition(0, 0)
    }

    fun initView() {
        this.rootLayout?.setOnClickListener { this.finish() }
        this.cancelButton?.setOnClickListener {
            // A jump does not finish this screen; only the case with no route closes it.
            if (silenceBean?.cancel_route == null) {
                this.finish()
            } else {
                UnifyJumpHandler.INS.jump(
                    this,
                    silenceBean?.cancel_route,
                    false
                )
            }
        }
        this.okButton?.setOnClickListener {
            var silenceBean = this.silenceBean
            if (silenceBean?.ok_route == null) {
                finish()
            } else {
                UnifyJumpHandler.INS.jump(this, silenceBean?.ok_route, false)
            }
        }
    }

    fun initData() {
        // A missing extra leaves silenceBean null. In that case no text is bound and the views
        // keep their layout state.
        this.silenceBean = this.intent.getSerializableExtra("silence_bean") as SilenceDialogBean?
        val silenceBean = this.silenceBean
        if (silenceBean != null) {
            this.bindTextAndColor(
                this.contentView!!,
                silenceBean.content,
                silenceBean.content_color
            )
            this.bindTextAndColor(
                this.titleView!!,
                silenceBean.title,
                silenceBean.title_color
            )
            this.bindTextAndColor(
                this.cancelButton!!,
                silenceBean.cancel_text,
                silenceBean.cancel_color
            )
            this.bindTextAndColor(
                this.okButton!!,
                silenceBean.ok_text,
                silenceBean.ok_color
            )
        }

        // The button bar is only shown while both buttons are shown
        if (this.cancelButton?.visibility == View.GONE || this.okButton?.visibility == View.GONE) {
            // This check depends on bindTextAndColor having already hidden buttons with empty
            // text, so it must stay after the binding calls.
            this.buttonBar?.visibility = View.GONE
        } else {
            this.buttonBar?.visibility = View.VISIBLE
        }
    }

    /**
     * A null or empty text hides the view with GONE, so it takes no space. A null or empty color
     * keeps the current text color. colorString must be in a form Color.parseColor accepts, such
     * as "#FF0000".
     */
    fun bindTextAndColor(textView: TextView, text: String?, colorString: String?) {
        if (text != null && !text.isEmpty()) {
            textView.visibility = View.VISIBLE
            textView.text = text
        } else {
            textView.visibility = View.GONE
        }

        if (colorString != null && !colorString.isEmpty()) {
            textView.setTextColor(Color.parseColor(colorString))
        }
    }
}
