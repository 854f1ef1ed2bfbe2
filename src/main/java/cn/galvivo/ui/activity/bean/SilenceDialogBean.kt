/*
 * Holds a dialog's title, body and button texts with their colors, plus a JSON route for each
 * button, and keeps the object Java-serializable. The two JSONObject routes are marked transient
 * and are carried as strings by writeObject and readObject instead.
 */
package cn.galvivo.ui.activity.bean

import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

import org.json.JSONObject

data class SilenceDialogBean (
        var title: String? = null,
        var title_color: String? = null,
        var content: String? = null,
        var content_color: String? = null,
        var cancel_text: String? = null,
        var cancel_color: String? = null,
        @Transient var cancel_route: JSONObject? = null,
        var ok_text: String? = null,
        var ok_color: String? = null,
        @Transient var ok_route: JSONObject? = null
): Serializable {

    private fun writeObject(out: ObjectOutputStream) {
        out.defaultWriteObject()
        // These are written after the default fields, and readObject must read them in this same
        // order, cancel before ok.
        out.writeObject(cancel_route?.toString())
        out.writeObject(ok_route?.toString())
    }

    private fun readObject(input: ObjectInputStream) {
        input.defaultReadObject()
        // A null string restores a null route, while a malformed string makes the JSONObject
        // constructor throw.
        cancel_route = (input.readObject() as String?)?.let { JSONObject(it) }
        ok_route = (input.readObject() as String?)?.let { JSONObject(it) }
    }
}
