package org.jetbrains.anko

import android.widget.TextView

/**
 * The text colour setter of Anko's view properties under the short name its callers import
 * (SilenceDialogActivity, CommunityTalentActivity): c(view, colour) sets the view's text colour.
 * No file holds this class: written from its callers, with the member they use.
 */
object f_2 {
    @JvmStatic
    fun c(textView: TextView, color: Int) {
        textView.setTextColor(color)
    }
}
