// Stands in for the beauty/effect render engine (effect.EffectRenderHelper, over ByteDance's effect SDK),
// whose engine and models can't be had here: frames pass through unchanged (the process calls answer the
// texture they were given), draws draw nothing, and the beauty, filter and view settings are only kept.
// The live and KTV rooms and the short-video recorder and editor call it under several names; each is here.
package effect;

import android.content.Context;

import cn.galvivo.modules.bytedance.beauty.effectsdk.BytedEffectConstants;

public class EffectRenderHelper {
    private TextureOperateListener textureListener;
    private float smoothLevel;
    private float whitenLevel;
    private float redLevel;
    private float thinLevel;
    private float eyeLevel;
    private String filterPath;
    private float sharpenLevel;
    private boolean frontCamera;
    private int cameraOrientation;
    private int surfaceWidth;
    private int surfaceHeight;

    public EffectRenderHelper(Context context) {
    }

    public void initialize() {
    }

    /** The names the rooms give initialize. */
    public void init() {
        initialize();
    }

    public void setup() {
    }

    public void start() {
    }

    public void pause() {
    }

    public void release() {
    }

    public int processFrame(int textureId, int width, int height) {
        return textureId;
    }

    public void processImage(int srcTexture, int dstTexture, int width, int height) {
    }

    /** The live room's name for processImage (the anchor's frame into the frame sent). */
    public void processTexture(int srcTexture, int dstTexture, int width, int height) {
        processImage(srcTexture, dstTexture, width, height);
    }

    public int processTexture(int textureId, int width, int height) {
        return processFrame(textureId, width, height);
    }

    public int processTexture(int textureId, BytedEffectConstants.TextureFormat format, int width, int height,
                              int orientation, boolean mirror, BytedEffectConstants.Rotation rotation, long timestamp) {
        return report(processFrame(textureId, width, height), width, height);
    }

    public int processOesTexture(int textureId, BytedEffectConstants.TextureFormat format, int width, int height,
                                 int angle, int orientation, BytedEffectConstants.Rotation rotation, float[] matrix) {
        return report(processFrame(textureId, width, height), width, height);
    }

    public void processTexture2D(int textureId, BytedEffectConstants.TextureFormat format, int width, int height,
                                 int angle, int orientation, boolean flip) {
    }

    public void drawFrame(int textureId, BytedEffectConstants.TextureFormat format, int width, int height,
                          int angle, boolean mirror, boolean flip) {
    }

    public void renderFrame(int textureId, int width, int height, int timestamp) {
    }

    public void setOperateListener(TextureOperateListener listener) {
        textureListener = listener;
    }

    public void setTextureListener(TextureOperateListener listener) {
        textureListener = listener;
    }

    public void setCameraOrientation(int orientation) {
        cameraOrientation = orientation;
    }

    public void setFrontCamera(boolean front) {
        frontCamera = front;
    }

    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    public void setViewSize(int width, int height) {
        setSurfaceSize(width, height);
    }

    public void setSmoothLevel(float level) {
        smoothLevel = level;
    }

    public void setWhitenLevel(float level) {
        whitenLevel = level;
    }

    public void setRedLevel(float level) {
        redLevel = level;
    }

    public void setThinLevel(float level) {
        thinLevel = level;
    }

    /** White, smooth, eye and face levels at once. */
    /** The short-video recorder's name for setBeautyParams. */
    public void setBeautyLevels(float white, float smooth, float eye, float face) {
        setBeautyParams(white, smooth, eye, face);
    }

    public void setDebugMode(boolean debug) {
    }

    public void initEffects() {
    }

    /** The short-video upload recorder's name for initEffects (after init, on the GL thread). */
    public void prepare() {
        initEffects();
    }

    /** The short-video upload editor's name for setBeautyParams. */
    public void setBeautyLevel(float white, float smooth, float eye, float face) {
        setBeautyParams(white, smooth, eye, face);
    }

    /** The upload editor turns mirroring off; the frames are not drawn here, so it is only taken. */
    public void setMirror(boolean mirror) {
    }

    /** The upload editor's name for the editor's processTexture: the texture passes through unchanged. */
    public int drawTexture(int textureId, int width, int height, boolean oes) {
        return processTexture(textureId, width, height, oes);
    }

    /** The short-video editor's form: the texture passes through unchanged. */
    public int processTexture(int textureId, int width, int height, boolean oes) {
        return textureId;
    }

    public void setBeautyParams(float white, float smooth, float eye, float face) {
        whitenLevel = white;
        smoothLevel = smooth;
        eyeLevel = eye;
        thinLevel = face;
    }

    public void updateBeautyParams(float white, float smooth, float eye, float face) {
        setBeautyParams(white, smooth, eye, face);
    }

    /** The beauty levels kept are applied again (the engine would take them now). */
    public void applyBeautyConfig() {
    }

    public void setFilterPath(String path) {
        filterPath = path;
    }

    public void setFilter(String path) {
        setFilterPath(path);
    }

    public void updateFilter(String path) {
        setFilterPath(path);
    }

    // The names app.midabex.CameraBeautyPresenter gives the same settings and passes
    public void setWhiten(float level) {
        setWhitenLevel(level);
    }

    public void setSmooth(float level) {
        setSmoothLevel(level);
    }

    public void setBlusher(float level) {
        setRedLevel(level);
    }

    public void setSharpen(float level) {
        sharpenLevel = level;
    }

    public void setTextureOperateListener(TextureOperateListener listener) {
        setOperateListener(listener);
    }

    public void setSize(int width, int height) {
        setSurfaceSize(width, height);
    }

    public void setFacing(int facing) {
        setFrontCamera(facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public int processOes(int textureId, BytedEffectConstants.TextureFormat format, int width, int height,
                          int angle, int facing, BytedEffectConstants.Rotation rotation, long timestamp) {
        return report(processFrame(textureId, width, height), width, height);
    }

    private int report(int textureId, int width, int height) {
        if (textureListener != null) {
            textureListener.onTextureOperate(textureId, width, height);
        }
        return textureId;
    }

    /** Told each processed texture; the rooms override either name. */
    public interface TextureOperateListener {
        default void onTextureOperate(int textureId, int width, int height) {
            onTextureProcessed(textureId, width, height);
        }

        default void onTextureProcessed(int textureId, int width, int height) {
        }
    }
}
