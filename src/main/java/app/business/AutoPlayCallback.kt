/*
 * Callback through which an auto-play entity is handed to its listener.
 */
package app.business

import cn.galvivo.bean.AutoPlayEntity

/**
 * 自动播放的回调
 */
interface AutoPlayCallback {
    fun onAutoPlay(entity: AutoPlayEntity)
}
