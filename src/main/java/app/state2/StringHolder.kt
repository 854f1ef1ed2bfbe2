/*
 * Process-wide mutable slot for one nullable string, starting as null.
 */
package app.state2

object StringHolder {
    var value: String? = null
}
