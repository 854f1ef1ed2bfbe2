package autoplay

/** A phone video's length as VideoInPhoneAdapter shows it (mm:ss). */
object AutoPlayPresenter {
    /** A video's length (MediaInfo.duration, seconds) in whole seconds. */
    @JvmStatic
    fun durationToSeconds(duration: Float): Int {
        return Math.round(duration)
    }
}
