/*
 * Dialog with a fixed layout that holds a progress panel and a result panel. The constructor sizes
 * and animates the window, and callers then choose which panel is shown through showProgress.
 */
package cn.galvivo.ui.dialog

import android.content.Context
import android.view.View
import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout
import cn.galvivo.R

class NoteProgressDialog(context: Context, style: Int, width: Int, height: Int, gravity: Int, @StyleRes animationStyle: Int) : BaseDialog(context, style){

    /**
     * The panels are nullable and accessed null-safely, so a layout missing either id does not
     * crash.
     */
    private var progressLayout:ConstraintLayout ?= null
    private var resultLayout:ConstraintLayout ?= null

    init {
        setContentView(R.layout.dialog_note_progress)
        progressLayout = findViewById(R.id.layout_progress)
        resultLayout = findViewById(R.id.layout_result)
        window!!.let {
            val attr = it.attributes
            attr.width = width
            attr.height = height
            attr.gravity = gravity
            it.attributes = attr
            it.setWindowAnimations(animationStyle)
        }
    }

    /**
     * Shows exactly one of the two panels: true shows progress and false shows the result. GONE
     * also removes the hidden panel's space.
     */
    fun showProgress(show:Boolean){
        if(show){
            progressLayout?.visibility = View.VISIBLE
            resultLayout?.visibility = View.GONE
        }else{
            progressLayout?.visibility = View.GONE
            resultLayout?.visibility = View.VISIBLE
        }
    }
}
