/*
 * Listener receiving an Int progress, a Long time and a Float speed per call.
 */
package feed.callback

interface UploadProgressListener {
    fun onProgress(progress: Int, time: Long, speed: Float)
}
