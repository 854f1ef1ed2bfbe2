package cn.galvivo.modules.main.ui.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.R
import cn.jzvd.Jzvd

/**
 * A row scrolled off the list stops the video playing in it (unless it plays full screen).
 */
class HotChildAttachListener : RecyclerView.OnChildAttachStateChangeListener {
    override fun onChildViewAttachedToWindow(view: View) {
    }

    override fun onChildViewDetachedFromWindow(view: View) {
        val player = view.findViewById<Jzvd>(R.id.play_view) ?: return
        val current = Jzvd.CURRENT_JZVD ?: return
        if (current === player && current.screen != Jzvd.SCREEN_FULLSCREEN) {
            Jzvd.releaseAllVideos()
        }
    }
}
