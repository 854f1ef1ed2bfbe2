/*
 * Holds a nullable user id and token as mutable process-wide state.
 */
package app.config2

object AppConfig {
    var userId: String? = null

    var token: String? = null

}
