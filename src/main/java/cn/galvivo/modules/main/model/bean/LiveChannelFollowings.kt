/*
 * Groups a live-dynamic flag, a time value and a preview count with an optional list of followed
 * hosts.
 */
package cn.galvivo.modules.main.model.bean

data class LiveChannelFollowings (
        var show_live_dynamic: Boolean = false,
        var dynamic_time : Long = 0L,
        var preview : Int = 0,
        var followed_livings : MutableList<LiveChannelFollowingsHost>? = null
)
