/*
 * Reports a task's outcome as either success or fail, carrying no data.
 */
package material.album

interface TaskCallback {
    fun success()

    fun fail()
}
