/*
 * Plays SVGA animations in one view, one at a time and in the order their URLs arrive.
 * addAnimation appends to pendingUrls and posts playNextTask on the main-thread handler. The task
 * starts the head URL only while nothing is playing, and the finish and error callbacks clear
 * playing and post the task again, so the queue drains one entry per animation. onCreateWithBundle
 * must run first: until then the handler and queue are null, and added URLs are lost.
 */
package live.gift

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import app.base.mvp.BaseViewModel
import cn.galvivo.R
import cn.galvivo.util.LogUtil
import cn.galvivo.util.SvgaUtil
import com.opensource.svgaplayer.SVGAImageView
import java.util.LinkedList

class SvgaQueuePresenter(var rootView: View?) : BaseViewModel() {

    private val tag = SvgaQueuePresenter::class.java.simpleName
    private var enabled = true
    /**
     * Gate for playNextTask: true from the start of showAnimation until finish, error or skip.
     */
    private var playing = false
    private var pendingUrls: LinkedList<String>? = null
    private var handler: Handler? = null
    private var svgaView: SVGAImageView? = null

    override fun initView() {
        LogUtil.d(tag, "initView")


    }

    override fun onCreateWithBundle(bundle: Bundle?) {
        super.onCreateWithBundle(bundle)
        LogUtil.d(tag, "onCreate")

        handler = Handler(Looper.getMainLooper())
        pendingUrls = LinkedList<String>()

        svgaView = rootView?.findViewById(R.id.svga_view)
        playing = false
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(tag, "onDestroy")

        pendingUrls?.clear()
        // With the handler gone, later posts from addAnimation or animation callbacks do nothing.
        handler?.removeCallbacks(this.playNextTask)
        handler = null
    }

    // Plays the next queued animation unless one is already running
    private val playNextTask = Runnable {
        // Extra posts while an animation runs are harmless, since the callback posts again once
        // that animation ends.
        if (!playing) {
            pendingUrls?.let {
                if (it.size != 0) {
                    val svgaUrl = it.removeFirst()
                    showAnimation(svgaUrl)
                }
            }
        }
    }

    fun addAnimation(svgaUrl: String) {
        if (!enabled) {
            return
        }

        LogUtil.d(tag, "addAnimationsvga_url=$svgaUrl")
        pendingUrls?.addLast(svgaUrl)

        handler?.post(this.playNextTask)
    }

    fun setSvgaVisible(visible :Boolean) {
        if (visible) {
            enabled = true
            svgaView?.visibility = View.VISIBLE
        } else {
            enabled = false
            svgaView?.visibility = View.GONE
        }
    }

    private fun showAnimation(svgaUrl: String) {
        playing = true

        LogUtil.d(tag, "SvgaUtil,showAnimation,svga_url=$svgaUrl")

        // While hidden, the URL is dropped unplayed and the next one is tried, so URLs queued
        // before hiding are discarded one by one.
        if (!enabled) {
            playing = false

            handler?.post(this.playNextTask)
            return
        }

        SvgaUtil.showSvga(svgaUrl, svgaView, object: SvgaUtil.SvgaCallback {
            override fun onStart() {
            }

            override fun onFinished(frame: Int) {
                playing = false

                handler?.post(this@SvgaQueuePresenter.playNextTask)
            }

            override fun onError() {
                playing = false

                handler?.post(this@SvgaQueuePresenter.playNextTask)
            }
        })
    }
}
