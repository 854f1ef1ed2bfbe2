/*
 * Keeps one shared film render context, plus the argument set it was initialized with, and
 * forwards scenario, transition, audio, music-video and user-config edits to it. Construction runs
 * initRenderContext, which fills the argument set, initializes the context with it, and then
 * pushes a skeleton config through applyConfig. Each forwarding method is synchronized on the
 * manager and returns silently when the context or its JSON is null, or when an index or width is
 * negative. releaseInstance destroys the context and then the arguments, and clears the singleton
 * so the next getInstance builds a fresh pair.
 */
package pelsario;

import cn.galvivo.application.MyApplication;
import cn.galvivo.renderer.android.AudioManager;
import cn.galvivo.renderer.android.VideoCapabilitiesHelper;
import cn.galvivo.renderer.library.json.JsonValue;
import cn.galvivo.renderer.renderer.argument.ArgumentSet;
import cn.galvivo.renderer.renderer.core.RenderContext;
import cn.galvivo.renderer.renderer.film.FilmRenderContext;
import cn.galvivo.util.RenderConfigUtils;

import app.config.AppConfig;

public class FilmRenderManager {
    /**
     * Read and written by the double-checked locking in getInstance and set back to null by
     * releaseInstance.
     */
    public static volatile FilmRenderManager instance;
    /**
     * Created in initArguments and passed to renderContext.init, so it must outlive the context;
     * releaseInstance destroys it after the context.
     */
    public ArgumentSet argumentSet;
    public FilmRenderContext renderContext;

    public FilmRenderManager() {
        initRenderContext();
    }

    /**
     * Nulls each field after destroying it, so a caller still holding this manager hits the null
     * guards in the forwarders instead of a destroyed object.
     */
    public static void releaseInstance() {
        if (instance == null) {
            return;
        }
        if (instance.renderContext != null) {
            instance.renderContext.__destroy__();
            instance.renderContext = null;
        }
        if (instance.argumentSet != null) {
            instance.argumentSet.__destroy__();
            instance.argumentSet = null;
        }
        instance = null;
    }

    /**
     * The constructor, and with it the whole render setup, runs inside the lock, so concurrent
     * first calls build only one context.
     */
    public static FilmRenderManager getInstance() {
        if (instance == null) {
            synchronized (FilmRenderManager.class) {
                if (instance == null) {
                    instance = new FilmRenderManager();
                }
            }
        }
        return instance;
    }

    public synchronized void addScenario(JsonValue json) {
        if (renderContext == null || json == null) {
            return;
        }
        renderContext.addScenario(json);
    }

    /**
     * Only a negative index is rejected here; any upper bound is left to the render context.
     */
    public synchronized void insertScenario(JsonValue json, int index) {
        if (index < 0) {
            return;
        }
        if (renderContext == null || json == null) {
            return;
        }
        renderContext.insertScenario(json, index);
    }

    public synchronized void clearMvConfig() {
        if (renderContext == null) {
            return;
        }
        renderContext.clearMvConfig();
    }

    public synchronized void clearTransition(int index) {
        if (index < 0) {
            return;
        }
        if (renderContext == null) {
            return;
        }
        renderContext.clearTransition(index);
    }

    public ArgumentSet getArgumentSet() {
        return argumentSet;
    }

    public FilmRenderContext getRenderContext() {
        return renderContext;
    }

    public boolean hasError() {
        // Reads the field once so that the null check and the hasError call use the same
        // reference.
        RenderContext context = renderContext;
        return context != null && context.hasError();
    }

    /**
     * Fixes output and render size at 1280x720 and the bitrate at 800 * 1000 = 800000. For each of
     * the three modes in the secondary render config, "gpu" selects device 1 and anything else,
     * including null, selects 0.
     */
    public final void initArguments() {
        argumentSet = new ArgumentSet().init();
        argumentSet.setDecodeDevice(1);
        argumentSet.setEncodeDevice(0);
        argumentSet.setBitrate(800 * 1000);
        argumentSet.setEncodePreset("veryfast");
        argumentSet.setEncodeThread(4);
        argumentSet.setHeight(720);
        argumentSet.setWidth(1280);
        argumentSet.setRenderHeight(720);
        argumentSet.setRenderWidth(1280);
        argumentSet.setVideoEncodeProfile("Main");
        argumentSet.setVideoEncodeLevel("4");
        RenderConfigUtils.RenderConfig config = RenderConfigUtils.getSecondaryRenderConfig();
        if ("gpu".equals(config.decodeMode)) {
            argumentSet.setBackgroundVideoDecodeDevice(1);
        } else {
            argumentSet.setBackgroundVideoDecodeDevice(0);
        }
        if ("gpu".equals(config.previewMode)) {
            argumentSet.setForegroundVideoDecodeDevice(1);
        } else {
            argumentSet.setForegroundVideoDecodeDevice(0);
        }
        if ("gpu".equals(config.exportMode)) {
            argumentSet.setUserVideoDecodeDevice(1);
        } else {
            argumentSet.setUserVideoDecodeDevice(0);
        }
        //设备不支持1080x1920尺寸时，用户视频改用软件解码
        VideoCapabilitiesHelper helper = VideoCapabilitiesHelper.getInstance();
        // Must stay after the export-mode block, because it overrides that choice: even with
        // "gpu", user video goes to device 0 when the helper reports 1080x1920 as unsupported.
        if(!helper.isSizeSupported(1080, 1920)) {
            argumentSet.setUserVideoDecodeDevice(0);
        }
        // Has to run before the two getters below, so that the sample rate and buffer size are the
        // values just read for this device.
        AudioManager.getInstance().readOptimalSampleRateAndBufSize(MyApplication.getAppContext());
        argumentSet.setAudioSampleRate(AudioManager.getInstance().getSampleRate());
        argumentSet.setAudioPreviewBufferSize(AudioManager.getInstance().getBufSize());
        argumentSet.setAudioEncodeInputSize(4096);
        argumentSet.setAudioDir(AppConfig.externalDir);
        argumentSet.setResDir(AppConfig.externalDir);
        argumentSet.setWorkDir(AppConfig.externalDir);
    }

    /**
     * The context is created first but initialized only after initArguments, because init consumes
     * argumentSet. The skeleton config holds empty scenarios, audios, records and mv values and
     * sets both volumes to 0.5. applyConfig's null guard passes because renderContext is already
     * set, and the top-level JSON wrapper is destroyed once the context has taken it.
     */
    public final void initRenderContext() {
        renderContext = new FilmRenderContext();
        initArguments();
        renderContext.init(argumentSet);
        JsonValue json = new JsonValue();
        json.init();
        JsonValue scenarios = new JsonValue();
        scenarios.init();
        JsonValue audios = new JsonValue();
        audios.init();
        JsonValue records = new JsonValue();
        records.init();
        JsonValue mv = new JsonValue();
        mv.init();
        json.set("scenarios", scenarios);
        json.set("audios", audios);
        json.set("records", records);
        json.set("mv", mv);
        json.set("video_volume", 0.5);
        json.set("record_volume", 0.5);
        applyConfig(json);
        json.__destroy__();
    }

    public synchronized void removeScenario(int index) {
        if (index < 0) {
            return;
        }
        if (renderContext == null) {
            return;
        }
        renderContext.removeScenario(index);
    }

    /**
     * The order array goes through as given; only a missing context stops the call.
     */
    public synchronized void resetOrder(int[] order) {
        if (renderContext != null) {
            renderContext.resetOrder(order);
        }
    }

    public synchronized void updateAudioConfig(JsonValue json) {
        if (renderContext == null || json == null) {
            return;
        }
        renderContext.updateAudioConfig(json);
    }

    /**
     * A null or empty string returns before parsing. If parsing yields null, the guard in
     * updateAudioConfig makes the call a no-op. The nested synchronized call reuses the monitor
     * already held, and the parsed value is destroyed after the context has used it.
     */
    public synchronized void updateAudioConfigJson(String jsonStr) {
        if (jsonStr == null || jsonStr.length() == 0) {
            return;
        }
        JsonValue json = JsonValue.parse(jsonStr);
        updateAudioConfig(json);
        if (json != null) {
            json.__destroy__();
        }
    }

    /**
     * Forwards to the context's updateConf, with width required to be zero or more.
     */
    public synchronized void updateConfig(JsonValue json, int width) {
        if (width < 0) {
            return;
        }
        if (renderContext == null || json == null) {
            return;
        }
        renderContext.updateConf(json, width);
    }

    public synchronized void updateUserConfig(JsonValue json) {
        if (renderContext == null || json == null) {
            return;
        }
        renderContext.updateUserConfig(json);
    }

    public synchronized void updateMvConfig(JsonValue json) {
        if (renderContext == null || json == null) {
            return;
        }
        renderContext.updateMvConfig(json);
    }

    public synchronized void updateRecordAudioConfig(JsonValue json) {
        if (renderContext == null || json == null) {
            return;
        }
        renderContext.updateRecordAudioConfig(json);
    }

    public synchronized void updateRecordAudioConfigJson(String jsonStr) {
        if (jsonStr == null || jsonStr.length() == 0) {
            return;
        }
        JsonValue json = JsonValue.parse(jsonStr);
        updateRecordAudioConfig(json);
        if (json != null) {
            json.__destroy__();
        }
    }

    public synchronized void updateScenario(JsonValue json, int index) {
        if (index < 0) {
            return;
        }
        if (renderContext == null || json == null) {
            return;
        }

        renderContext.updateScenario(json, index);
    }

    public synchronized void updateTransition(JsonValue json, int index) {
        if (index < 0) {
            return;
        }
        if (renderContext == null || json == null) {
            return;
        }
        renderContext.updateTransition(json, index);
    }

    /**
     * Sends the JSON through the same context call as updateUserConfig, and initRenderContext uses
     * it for the startup skeleton.
     */
    public synchronized void applyConfig(JsonValue json) {
        if (renderContext == null || json == null) {
            return;
        }
        renderContext.updateUserConfig(json);
    }

    public synchronized void updateUserData(JsonValue json, int width) {
        if (width < 0) {
            return;
        }
        if (renderContext == null || json == null) {
            return;
        }

        renderContext.updateUserData(json, width);
    }

    /**
     * The width check runs inside updateUserData, after parsing, so a negative width still parses
     * the string and then destroys it without any update.
     */
    public synchronized void updateUserDataJson(String jsonStr, int width) {
        if (jsonStr == null || jsonStr.length() == 0) {
            return;
        }
        JsonValue json = JsonValue.parse(jsonStr);

        updateUserData(json, width);
        if (json != null) {
            json.__destroy__();
        }
    }
}
