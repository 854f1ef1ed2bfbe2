/*
 * Listener that receives the loaded animal list and, separately, each change of the loading flag.
 */
package cn.galvivo.modules.live_trtc.presenter

import cn.galvivo.modules.live_trtc.bean.LiveAnimalListItemBean

interface LiveAnimalCallback {
    fun onAnimalListLoaded(animations: List<LiveAnimalListItemBean>)
    fun onStateChanged(loading: Boolean)
}
