/*
 * Holds one shared story render context and its engine argument set in a single enum instance, so
 * every caller works with the same pair. init creates the context, fills a new argument set and
 * only then passes that set to the context. The set gets fixed encode and size values, per-source
 * decode devices read from the secondary render config, device-measured audio values and working
 * directories. destroy drops both references. Before init, and after destroy, both getters return
 * null and updateUserConfig does nothing.
 */
package cn.galvivo.modules.story.manager

import app.config.AppConfig
import cn.galvivo.application.MyApplication
import cn.galvivo.renderer.android.AudioManager
import cn.galvivo.renderer.android.VideoCapabilitiesHelper
import cn.galvivo.renderer.library.json.JsonValue
import cn.galvivo.renderer.renderer.argument.ArgumentSet
import cn.galvivo.renderer.renderer.story.StoryRenderContext
import cn.galvivo.util.RenderConfigUtils

/**
 * 共用一个StoryRenderContext
 */
enum class StoryRenderContextManager {
    /**
     * The only constant, so the two fields below are shared by every user of the manager.
     */
    INS;

    /**
     * 渲染引擎的参数
     */
    private var argumentSet: ArgumentSet? = null
    /**
     * Null until init runs, and reset to null by destroy.
     */
    private var renderContext: StoryRenderContext? = null

    private fun initArgumentSet() {
        argumentSet = ArgumentSet().init()
        argumentSet?.decodeDevice = 1
        argumentSet?.encodeDevice = 0

        // 1000 * 1000 gives a bitrate of 1,000,000.
        argumentSet?.bitrate = 1000 * 1000
        argumentSet?.encodePreset = "veryfast"
        argumentSet?.encodeThread = 4

        // Height 1280 and width 720, so output is portrait.
        argumentSet?.height = 1280
        argumentSet?.width = 720

        val renderConfig = RenderConfigUtils.getSecondaryRenderConfig()
        // Each of the three video sources gets 1 only when its mode is exactly "gpu"; any other
        // value, including null or a different case, gives 0.
        if ("gpu" == renderConfig.decodeMode) {
            argumentSet?.backgroundVideoDecodeDevice = 1
        } else {
            argumentSet?.backgroundVideoDecodeDevice = 0
        }
        if ("gpu" == renderConfig.previewMode) {
            argumentSet?.foregroundVideoDecodeDevice = 1
        } else {
            argumentSet?.foregroundVideoDecodeDevice = 0
        }
        if ("gpu" == renderConfig.exportMode) {
            argumentSet?.userVideoDecodeDevice = 1
        } else {
            argumentSet?.userVideoDecodeDevice = 0
        }
        // Runs after the exportMode choice and overrides it: when 1080x1920 is not supported, user
        // video decode is 0 even if exportMode is "gpu".
        if (!VideoCapabilitiesHelper.getInstance().isSizeSupported(1080, 1920)) {
            argumentSet?.userVideoDecodeDevice = 0
        }
        argumentSet?.videoEncodeProfile = "Main"
        argumentSet?.videoEncodeLevel = "4"


        // 设置预览声音的采样率，缓存大小 预览声音初始化
        AudioManager.getInstance().readOptimalSampleRateAndBufSize(MyApplication.getAppContext())
        // Read only after readOptimalSampleRateAndBufSize, so sampleRate and bufSize hold the
        // values just measured for this device.
        argumentSet?.audioSampleRate = AudioManager.getInstance().sampleRate
        argumentSet?.audioPreviewBufferSize = AudioManager.getInstance().bufSize
        argumentSet?.audioEncodeInputSize = 4096

        // Audio, resource and work directories all point at the same external directory.
        argumentSet?.audioDir = (AppConfig.externalDir)
        argumentSet?.resDir = (AppConfig.externalDir)
        argumentSet?.workDir = (AppConfig.externalDir)

    }

    fun destroy() {
        // Only clears the references; nothing is called on the old context.
        renderContext = null
        argumentSet = null
    }

    fun init() {
        renderContext = StoryRenderContext()
        // Must run before renderContext.init so the context receives a filled set; a second init
        // replaces both objects with new ones.
        this.initArgumentSet()
        renderContext?.init(argumentSet)
    }

    fun getRenderContext(): StoryRenderContext? {
        return renderContext
    }

    fun getArgumentSet(): ArgumentSet? {
        return argumentSet
    }

    fun updateUserConfig(jsonValue: JsonValue) {
        // Passes the JSON straight to the shared context, so every view using the manager sees the
        // change.
        renderContext?.updateUserConfig(jsonValue)
    }


}
