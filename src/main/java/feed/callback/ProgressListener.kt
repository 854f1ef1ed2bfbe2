/*
 * Progress listener receiving an Int current value, a Long total and a Float speed.
 */
package feed.callback

interface ProgressListener {
    fun onProgress(current: Int, total: Long, speed: Float)
}
