/*
 * Shows a story preview through the shared render context taken from StoryRenderContextManager,
 * and acts as its own player listener. When the surface texture appears, the draw thread is set
 * up. When it goes, the player and the draw thread are torn down. reloadPreview rebuilds the
 * player at once if a texture exists; otherwise it stores a pending restart that runs on the next
 * texture. When preparing finishes, playback starts. setSurfaceListener must be called before the
 * texture appears, because the listener is lateinit and is used first in both texture callbacks.
 */
package cn.galvivo.modules.story.ui.views

import android.content.Context
import android.util.AttributeSet
import cn.galvivo.modules.story.manager.StoryRenderContextManager
import cn.galvivo.renderer.PreviewPlayer
import cn.galvivo.renderer.library.json.JsonValue

class StoryPreviewPlayerView : PreviewPlayer, PreviewPlayer.Listener {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setListener(this)
        // Read once at construction, so StoryRenderContextManager.INS.init must already have run.
        renderContext = StoryRenderContextManager.INS.getRenderContext()
        frameRate = renderContext.frameRate
    }

    private var textureAvailable = false
    /**
     * True only while a reload is waiting for a texture.
     */
    private var restart = false

    private lateinit var onSurfaceListener: SurfaceListener

    override fun didDrawFrame(frameIndex: Int) {

    }

    override fun onPrepareReady() {
        // Prepare completion is what starts playback after each reload.
        start()
    }

    override fun onSurfaceTextureAvailable() {
        // Notifies the outside listener first, then sets up drawing, and only then replays a
        // pending reload so it finds a ready draw thread.
        onSurfaceListener.surfaceTextureAvailable()
        setupDrawThread()
        textureAvailable = true
        if (restart) {
            restart = false
            reloadPreview()
        }
    }

    override fun onSurfaceTextureDestroyed() {
        onSurfaceListener.surfaceTextureDestroyed()
        // Player state goes before the draw thread; the flag clears last, so later reloads are
        // deferred.
        destroy()
        destroyDrawThread()
        textureAvailable = false
    }

    override fun reportException(e: java.lang.Exception) {
        e.printStackTrace()
    }

    override fun willDrawFrame(frameIndex: Int) {
    }

    fun setSurfaceListener(onSurfaceListener: SurfaceListener) {
        this.onSurfaceListener = onSurfaceListener
    }

    fun reloadPreview() {
        // Without a texture the rebuild is postponed, not dropped.
        if (!textureAvailable) {
            this.restart = true
            return
        }
        destroy()
        setup()
        prepare(0)
    }

    fun getIsTextureAvailable(): Boolean = textureAvailable
    private var frameRate: Double = 0.0

    fun applyUserConfig(jsonValue: JsonValue) {
        // Updates the shared context, not just this view.
        StoryRenderContextManager.INS.updateUserConfig(jsonValue)

    }

    interface SurfaceListener {
        fun surfaceTextureAvailable()
        fun surfaceTextureDestroyed()
    }
}
