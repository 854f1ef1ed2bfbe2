/*
 * Describes one followed host by id, icon strings, vip value, name, room id and stream URL.
 */
package cn.galvivo.modules.main.model.bean

data class LiveChannelFollowingsHost(
        var id: Int = 0,
        var icon: String? = null,
        var icon_url: String? = null,
        var vip: Int? = 0,
        var name: String? = null,
        var room_id: Int = 0,
        var stream_url: String? = null
) {
    /**
     * Replaces the generated toString; it prints every field except icon_url.
     */
    override fun toString(): String {
        return "LiveChannelFollowingsHosts(vip=$vip, icon=$icon, id=$id, name=$name, room_id=$room_id, stream_url=$stream_url)"
    }
}
