/*
 * Event carrying a mutable player state, play or pause.
 */
package cn.galvivo.modules.cooperate.event

data class PlayerStateEvent(var state: Int) {
    companion object {
        const val PLAYER_STATE_PLAY = 0
        const val PLAYER_STATE_PAUSE = 1
    }
}
