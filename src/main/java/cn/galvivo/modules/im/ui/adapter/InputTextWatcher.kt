/*
 * After each edit of the content field, passes its whole text to the adapter's titleEditListener,
 * if set, while the before-change and on-change callbacks do nothing.
 */
package cn.galvivo.modules.im.ui.adapter

import android.text.Editable
import android.text.TextWatcher

class InputTextWatcher(private val adapter: NoteCreatAdapter) : TextWatcher {
    override fun afterTextChanged(editable: Editable) {
        adapter.titleEditListener?.onTextResult(editable.toString())
    }

    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

    }
}
