/*
 * Single callback that delivers a selected `Video` to its implementer.
 */
package app.videocallback

import cn.galvivo.ormlite.model.Video

interface MenuCallback {
    fun onVideoSelected(video: Video)
}
