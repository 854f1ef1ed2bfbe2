/*
 * Holds one process-wide renderer session for album editing. getInstance lazily runs
 * Renderer.setup and builds the session under a class lock. release destroys the context and
 * argument set with __destroy__ and clears the singleton, so the next getInstance builds a fresh
 * one. Building a session fills an ArgumentSet with fixed encode settings, decode-device choices
 * taken from the primary render config, audio values read from the device and the app's external
 * directory, and then hands that set to a new AlbumRenderContext.
 */
package app.draft;

import cn.galvivo.application.MyApplication;
import cn.galvivo.renderer.Renderer;
import cn.galvivo.renderer.android.AudioManager;
import cn.galvivo.renderer.renderer.album.AlbumRenderContext;
import cn.galvivo.renderer.renderer.argument.ArgumentSet;
import cn.galvivo.util.RenderConfigUtils;

import app.config.AppConfig;

public class AlbumRenderSession {
    /**
     * volatile so the unlocked first check in getInstance sees a fully built session published by
     * another thread.
     */
    public static volatile AlbumRenderSession instance;
    public AlbumRenderContext renderContext;
    public ArgumentSet argumentSet;

    /**
     * Order matters: initRenderContext passes argumentSet to init, so building the context first
     * would hand it null.
     */
    public AlbumRenderSession() {
        initArgumentSet();
        initRenderContext();
    }

    /**
     * Destroys the context before the argument set it was initialised with and nulls each field,
     * then drops the singleton so a later getInstance rebuilds everything.
     */
    public static void release() {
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
     * Double-checked locking: Renderer.setup runs only when a new session is being created, once
     * per build after each release.
     */
    public static AlbumRenderSession getInstance() {
        if (instance == null) {
            synchronized (AlbumRenderSession.class) {
                if (instance == null) {
                    Renderer.setup();
                    instance = new AlbumRenderSession();
                }
            }
        }
        return instance;
    }

    public AlbumRenderContext getRenderContext() {
        return renderContext;
    }

    public ArgumentSet getArgumentSet() {
        return argumentSet;
    }

    public final void initRenderContext() {
        renderContext = new AlbumRenderContext();
        renderContext.init(argumentSet);
    }

    public final void initArgumentSet() {
        argumentSet = new ArgumentSet().init();
        argumentSet.setDecodeDevice(1);
        argumentSet.setEncodeDevice(0);
        argumentSet.setBitrate(800000);
        argumentSet.setEncodePreset("veryfast");
        argumentSet.setEncodeThread(4);
        argumentSet.setHeight(960);
        argumentSet.setWidth(720);
        argumentSet.setVideoEncodeProfile("Main");
        argumentSet.setVideoEncodeLevel("4");
        RenderConfigUtils.RenderConfig config = RenderConfigUtils.getPrimaryRenderConfig();
        // Each of the three decode-device values becomes 1 when its config mode equals "gpu" and 0
        // otherwise; a null mode also gives 0 because equals is called on the literal.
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
        // Reads the device's preferred values first, then copies the sample rate and buffer size
        // from the AudioManager singleton into the set.
        AudioManager.getInstance().readOptimalSampleRateAndBufSize(MyApplication.getAppContext());
        argumentSet.setAudioSampleRate(AudioManager.getInstance().getSampleRate());
        argumentSet.setAudioPreviewBufferSize(AudioManager.getInstance().getBufSize());
        argumentSet.setAudioEncodeInputSize(4096);

        argumentSet.setAudioDir(AppConfig.externalDir);
        argumentSet.setResDir(AppConfig.externalDir);
        argumentSet.setWorkDir(AppConfig.externalDir);
    }
}
