/*
 * Declares four argument-less playback callbacks: click, start, completion and error.
 */
package cn.galvivo.modules.live_trtc.model_view

interface PlayStatusListener {
    fun onClick()
    fun onStart()
    fun onComplete()
    fun onError()
}
