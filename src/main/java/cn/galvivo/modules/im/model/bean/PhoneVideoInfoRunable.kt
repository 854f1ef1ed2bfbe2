package cn.galvivo.modules.im.model.bean

import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.modules.album_new.model.bean.MediaInfo
import cn.galvivo.util.MediaThumbUtil

/**
 * On the adapter's executor it reads a phone video's length and cover frame, then redraws the
 * row it was made for on the main thread.
 */
class PhoneVideoInfoRunable(private val mediaInfo: MediaInfo, private val position: Int,
                            private val adapter: RecyclerView.Adapter<*>) : Runnable {
    override fun run() {
        MediaThumbUtil.updateVideoInfo(mediaInfo, true)
        Handler(Looper.getMainLooper()).post { adapter.notifyItemChanged(position) }
    }
}
