package autoplay

/**
 * r8 chat8: no file holds `autoplay.AutoPlayPresenter`; written from its one caller
 * (VideoInPhoneAdapter, a phone video's length shown as mm:ss) with only the member it calls.
 */
object AutoPlayPresenter {
    /** A video's length (MediaInfo.duration, seconds) in whole seconds. */
    @JvmStatic
    fun durationToSeconds(duration: Float): Int {
        return Math.round(duration)
    }
}
