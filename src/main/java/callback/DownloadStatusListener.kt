package callback

/**
 * Told when a note's video or voice download fails. No file holds this interface; written from its callers.
 */
interface DownloadStatusListener {
    fun onDownloadFailed()
}
