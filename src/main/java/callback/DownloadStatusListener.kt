package callback

/** Told when a note's video or voice download fails. */
interface DownloadStatusListener {
    fun onDownloadFailed()
}
