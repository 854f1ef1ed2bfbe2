/*
 * Keeps one lazily created session that owns an ArgumentSet and a MattingRenderContext, and shares
 * them across the process. The constructor fills the argument set first and then builds the render
 * context from it, so initArguments must run before initRenderContext. The argument set gets fixed
 * encoder settings, per-stream decode devices from the primary render config, device audio values
 * and working directories. release destroys both native objects and clears the singleton, so the
 * next getInstance call runs Renderer.setup again and builds fresh ones. refreshUserConfig passes
 * the current split-body data to the render context as JSON.
 */
package app.config2;

import app.config.AppConfig;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.split_body.manager.SplitBodyRenderDataManager;
import cn.galvivo.renderer.Renderer;
import cn.galvivo.renderer.android.AudioManager;
import cn.galvivo.renderer.library.json.JsonValue;
import cn.galvivo.renderer.renderer.argument.ArgumentSet;
import cn.galvivo.renderer.renderer.matting.MattingRenderContext;
import cn.galvivo.util.RenderConfigUtils;
import cn.galvivo.util.RenderConfigUtils.RenderConfig;

public class MattingSession {
    /**
     * Volatile so the unlocked first check in getInstance never sees a partly constructed session.
     */
    public static volatile MattingSession instance;

    public MattingRenderContext renderContext;
    public ArgumentSet argumentSet;

    /**
     * Destroys the render context before the argument set. Each field is nulled so a repeated
     * destroy cannot happen through this session, and callers holding the old session afterwards
     * get null from its getters.
     */
    public static void release(){
        if(instance == null) return;

        if(instance.renderContext != null){
            instance.renderContext.__destroy__();
            instance.renderContext = null;
        }

        if(instance.argumentSet != null){
            instance.argumentSet.__destroy__();
            instance.argumentSet = null;
        }

        instance = null;
    }

    /**
     * Double-checked creation: only the first caller that finds no instance runs Renderer.setup
     * and the constructor, in that order.
     */
    public static MattingSession getInstance() {
        if (instance == null) {
            synchronized (MattingRenderContext.class) {
                if (instance == null) {
                    Renderer.setup();
                    instance = new MattingSession();
                }
            }
        }
        return instance;
    }

    public MattingSession() {
        initArguments();
        initRenderContext();
    }

    public ArgumentSet getArgumentSet() {
        return argumentSet;
    }

    public MattingRenderContext getRenderContext() {
        return renderContext;
    }

    /**
     * Reads argumentSet, so it must follow initArguments; calling it first would pass null to
     * init.
     */
    public final void initRenderContext() {
        renderContext = new MattingRenderContext();
        renderContext.init(argumentSet);
    }

    public final void initArguments() {

        argumentSet = new ArgumentSet().init();

        //固定参数//可按需添加
        int decodeMode = 1; //1是GPU， 0是CPU，暂时不开放修改
        argumentSet.setDecodeDevice(decodeMode);
        argumentSet.setEncodeDevice(0);
        argumentSet.setBitrate(800000);
        argumentSet.setEncodePreset("veryfast");
        argumentSet.setEncodeThread(4);
        argumentSet.setVideoEncodeProfile("Main");
        argumentSet.setVideoEncodeLevel("4");
        RenderConfig primaryRenderConfig = RenderConfigUtils.getPrimaryRenderConfig();
        //判断视频解码配置
        if("gpu".equals(primaryRenderConfig.decodeMode)){
            argumentSet.setBackgroundVideoDecodeDevice(1);

        }else{
            argumentSet.setBackgroundVideoDecodeDevice(0);
        }

        //判断前景
        if("gpu".equals(primaryRenderConfig.previewMode)){
            argumentSet.setForegroundVideoDecodeDevice(1);
        }else{
            argumentSet.setForegroundVideoDecodeDevice(0);
        }

        //判断选区
        if("gpu".equals(primaryRenderConfig.exportMode)){
            argumentSet.setUserVideoDecodeDevice(1);
        }else{
            argumentSet.setUserVideoDecodeDevice(0);
        }

        // Runs after the exportMode choice and overrides it. If 1080x1920 is not supported, the
        // user video decode device is 0 even when exportMode is "gpu".
        if (!cn.galvivo.renderer.android.VideoCapabilitiesHelper.getInstance().isSizeSupported(1080, 1920)) {
            argumentSet.setUserVideoDecodeDevice(0);
        }

        // Must come before the two getters below so they return the values just read for this
        // context.
        AudioManager.getInstance().readOptimalSampleRateAndBufSize(MyApplication.getAppContext());
        argumentSet.setAudioSampleRate(AudioManager.getInstance().getSampleRate());
        argumentSet.setAudioPreviewBufferSize(AudioManager.getInstance().getBufSize());

        argumentSet.setAudioEncodeInputSize(4096);

        argumentSet.setAudioDir(AppConfig.externalDir);
        argumentSet.setResDir(AppConfig.externalDir);
        argumentSet.setWorkDir(AppConfig.externalDir);
    }


    /**
     * Locks on the session. updateAllData runs first so the JSON text reflects the latest data.
     * The native JsonValue is destroyed right after the render context receives it.
     */
    public synchronized void refreshUserConfig() {
        SplitBodyRenderDataManager.INS.updateAllData();

        JsonValue json = JsonValue.parse(SplitBodyRenderDataManager.INS.mDataJsonObject.toString());
        renderContext.updateUserConfig(json);
        json.__destroy__();
    }
}
