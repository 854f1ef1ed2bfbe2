/*
 * Mutable record of one video action, with ids, play timings, page and place. Every property has a
 * default, so it can be built empty. Equality and hashing cover all nine properties.
 */
package cn.galvivo.modules.main.model.bean

data class VideoActionInfo(
    var video_id: Int = 0,
    var action: Int = 0,
    var duration: Long = 0,
    var play_time: Float = 0F,
    var tail_time: Float = 0F,
    var auto_play: Int = 0,
    var page: String? = null,
    var header_time: Float = 0F,
    var place: String? = null
) {
    override fun equals(other: Any?): Boolean {
        // The Float fields are compared with compareTo == 0 rather than ==. That puts NaN equal to
        // itself and keeps 0.0F and -0.0F apart, which agrees with Float.hashCode.
        return super.equals(other) || (other is VideoActionInfo && other.video_id == video_id && other.action == action && other.duration == duration && play_time.compareTo(other.play_time) == 0 && tail_time.compareTo(other.tail_time) == 0 && other.auto_play == auto_play && other.page == page && header_time.compareTo(other.header_time) == 0 && other.place == place)
    }

    override fun hashCode(): Int {
        var result = video_id
        result = 31 * result + action
        // Long.hashCode folds the high 32 bits into the low ones, so a duration of 5 gives 5.
        result = 31 * result + duration.hashCode()
        result = 31 * result + play_time.hashCode()
        result = 31 * result + tail_time.hashCode()
        result = 31 * result + auto_play
        // A null page or place adds 0.
        result = 31 * result + (page?.hashCode() ?: 0)
        result = 31 * result + header_time.hashCode()
        result = 31 * result + (place?.hashCode() ?: 0)
        return result
    }
}
