package stats

import analytics2.StatUtil

/**
 * Reports a live room's button taps (the room's more-function and bottom bar items) with who tapped,
 * in which room and, where given, in which role.
 */
object StatTracker {

    @JvmStatic
    @JvmOverloads
    fun track(eventId: Int, userId: Int, roomId: Int, roleType: Int? = null) {
        val map: MutableMap<String, String> = mutableMapOf()
        map["user_id"] = "$userId"
        map["room_id"] = "$roomId"
        if (roleType != null) {
            map["role_type"] = "$roleType"
        }
        StatUtil.onEvent(eventId, map)
    }
}
