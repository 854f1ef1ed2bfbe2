/*
 * Runnable that trims bean.audio_path into bean.audio_path_temp between bean.start and bean.end
 * with TranscodeAAC, calling callback on success.
 */
package media

import cn.galvivo.bean.MusicNetBeanResponse
import cn.galvivo.renderer.library.video.TranscodeAAC

class AacTranscodeTask(private val bean: MusicNetBeanResponse.MusicBean, val callback:()->Unit,val errorBack:()->Unit) : Runnable{
    override fun run() {
        try {
            val aac = TranscodeAAC()
            aac.init(bean.audio_path, bean.audio_path_temp)
            aac.setAudioStart(bean.start.toDouble())
            aac.setAudioEnd(bean.end.toDouble())
            aac.prepare()
            aac.start()
            callback()
        } catch (e: Exception) {
            errorBack()
        }
    }
}
