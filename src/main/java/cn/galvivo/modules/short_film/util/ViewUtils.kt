package cn.galvivo.modules.short_film.util

import android.view.View
import android.view.ViewGroup

object ViewUtils {
    /**
     * The view with this id nearest to view: view itself or one below it, else below its nearest
     * parent holding one (a row's player container from any button in the row); null if none.
     */
    @JvmStatic
    fun findViewFromView(view: View?, id: Int): View? {
        var current: View? = view
        while (current != null) {
            val found = current.findViewById<View>(id)
            if (found != null) return found
            current = current.parent as? ViewGroup
        }
        return null
    }
}
