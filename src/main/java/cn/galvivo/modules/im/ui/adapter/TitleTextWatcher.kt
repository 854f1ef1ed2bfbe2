/*
 * After each edit of the description field, passes its whole text to the adapter's
 * desEditListener, if set, while the before-change and on-change callbacks do nothing.
 */
package cn.galvivo.modules.im.ui.adapter

import android.text.Editable
import android.text.TextWatcher

class TitleTextWatcher(private val adapter: NoteCreatAdapter) : TextWatcher {
    override fun afterTextChanged(editable: Editable) {
        adapter.desEditListener?.onTextInput(editable.toString())
    }

    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

    }
}
