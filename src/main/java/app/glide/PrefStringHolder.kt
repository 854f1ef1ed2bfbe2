/*
 * Keeps two nullable strings, both starting empty, as process-wide mutable state.
 */
package app.glide

object PrefStringHolder {
    var primaryValue: String? = ""
    var secondaryValue: String? = ""
}
