/*
 * Receives progress updates, each given as a single integer value.
 */
package material.album

interface ProgressListener {
    fun onProgress(progress: Int)
}
