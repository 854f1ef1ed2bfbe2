/*
 * Holds one process-wide boolean flag that starts false and is not persisted.
 */
package app.im.chat

object ModeState{
    var flag = false
}
