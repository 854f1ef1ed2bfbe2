/*
 * Holds five shared `Long` timing fields as global mutable state, with no logic.
 */
package app.glide

object OnlineDurationTracker {
    var startTime: Long = 0
    var pauseTime: Long = 0
    var elapsed: Long = 0
    var offset: Long = 0
    var endTime: Long = 0
}
