/*
 * Shows a full-width dialog pinned to the bottom of the screen that lists items in a RecyclerView
 * through DialogListAdapter. onCreate builds the list from the inherited listener and items. show
 * slides the container in, and dismiss slides it out before closing. The adapter reaches back
 * through DismissListener, so a confirm row closes the dialog by the same animated path.
 */
package cn.galvivo.evvivo.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util2.DisplayUtils
import cn.galvivo.R

class BottomPopSelectDialog(context: Context?) : PopDialog(context!!) {

    private var recyclerView: RecyclerView? = null
    private var container: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_list)
        recyclerView = findViewById(R.id.rcv_dialog)
        container = findViewById(R.id.ll_dialog)
        // Stretches the window to the full screen width; with bottom gravity the panel spans the
        // lower edge of the screen.
        val winLayoutParams = window?.attributes
        winLayoutParams?.width = DisplayUtils.getScreenWidth(context)
        window?.setGravity(Gravity.BOTTOM)
        window?.attributes = winLayoutParams
        recyclerView?.layoutManager = LinearLayoutManager(context)
        val adapter = DialogListAdapter(context, listener, object :DismissListener {
            override fun onDismissRequest() {
                this@BottomPopSelectDialog.dismiss()
            }
        })
        recyclerView?.adapter = adapter
        adapter.setData(items)
        window?.setBackgroundDrawableResource(R.drawable.transparent_bg)
    }

    override fun show() {
        super.show()
        val animation = AnimationUtils.loadAnimation(context, R.anim.bottom_slide_in)
        container?.startAnimation(animation)
    }

    // Plays the slide-out animation and only really dismisses once it has ended
    override fun dismiss() {
        val view = container
        // With no container, a dialog that is not showing, a window that is not visible, or an
        // owning activity that is finishing, there is nothing to animate, so the dialog closes at
        // once.
        if (view == null || !isShowing || view.windowVisibility != View.VISIBLE ||
            ownerActivity?.isFinishing == true) {
            super.dismiss()
            return
        }
        val animation = AnimationUtils.loadAnimation(context, R.anim.bottom_slide_out)
        container?.startAnimation(animation)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // This check skips a second close when the dialog was already dismissed during the
                // animation.
                if (isShowing) {
                    // Calls the parent's dismiss directly, because calling this override again
                    // would restart the slide-out.
                    super@BottomPopSelectDialog.dismiss()
                }
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
    }

    interface DismissListener {
        fun onDismissRequest()
    }
}
