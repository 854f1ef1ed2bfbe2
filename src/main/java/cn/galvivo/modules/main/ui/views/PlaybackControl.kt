/*
 * Declares four playback calls a view can expose: start, stop, pause and resume.
 */
package cn.galvivo.modules.main.ui.views

interface PlaybackControl {
    fun start()

    fun stop()

    fun pause()

    fun resume()
}
