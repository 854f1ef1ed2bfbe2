/*
 * Wraps the list of live replays, which defaults to empty.
 */
package cn.galvivo.bean

data class UserDetailPlayBackEntity(

        // 直播回放列表
        var lives: List<UserDetailPlayBackLiveEntity> = emptyList()

)
