/*
 * Returns the text after the first or last underscore. For example, "a_b_c" gives "b_c" or "c",
 * null gives "", and text with no underscore comes back unchanged.
 */
package app.util2

object StringUtil2 {
    fun afterFirstUnderscore(str: String?): String {
        var result = str
        if (str != null && str.contains("_")) result = str.substring(str.indexOf("_") + 1)
        return if (result == null) "" else result
    }

    fun afterLastUnderscore(str: String?): String {
        var result = str
        if (str != null && str.contains("_")) result = str.substring(str.lastIndexOf("_") + 1)
        return if (result == null) "" else result
    }
}
