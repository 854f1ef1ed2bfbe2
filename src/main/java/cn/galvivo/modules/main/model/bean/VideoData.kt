/*
 * Immutable pairing of two counts and a video name with a User. Equality and hashing cover all
 * four properties, and the user part uses User's own equals and hashCode.
 */
package cn.galvivo.modules.main.model.bean

data class VideoData(
    val bean: Int,
    val diamond: Int,
    val video_name: String,
    val user: User
) {
    override fun equals(other: Any?): Boolean {
        return super.equals(other) || (other is VideoData && other.bean == bean && other.diamond == diamond && other.video_name == video_name && other.user == user)
    }

    override fun hashCode(): Int {
        var result = bean
        result = 31 * result + diamond
        result = 31 * result + video_name.hashCode()
        result = 31 * result + user.hashCode()
        return result
    }
}
