/*
 * Callback for a music load: it receives the loaded list or a failure signal.
 */
package music

import cn.galvivo.bean.MusicNetBeanResponse

interface RecommendMusicListener {
    fun onMusicLoaded(musicList:ArrayList<MusicNetBeanResponse.MusicBean>)
    fun onLoadFailed()
}
