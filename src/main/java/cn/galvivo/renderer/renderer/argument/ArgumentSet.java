/*
 * Native-backed set of render, encode, decode, audio and path settings. AlbumRenderContext.init
 * and FilmRenderContext.init each take one, and RenderContext.getArgumentSet hands one back. The
 * set* methods store values and the get* methods read some of them back.
 */
package cn.galvivo.renderer.renderer.argument;

import cn.galvivo.renderer.library.foundation.NativeObject;

public class ArgumentSet extends NativeObject {
    /**
     * Device codes for the int *Device setters and getters, with the same values as Device.CPU and
     * Device.GPU.
     */
    public static final int CPU = 0;
    public static final int GPU = 1;

    public native ArgumentSet init();
    public native void setAudioDir(String audioDir);
    public native void setEncodeThread(int thread);
    /**
     * Render width and height are set apart from plain width and height; RenderContext reports
     * render and output sizes through its own getters.
     */
    public native void setRenderWidth(int renderWidth);
    public native void setRenderHeight(int renderHeight);
    public native void setWidth(int width);
    public native void setHeight(int height);
    public native void setEncodeDevice(int encodeDevice);
    public native void setUserVideoDecodeDevice(int userVideoDecodeDevice);
    public native void setBackgroundVideoDecodeDevice(int backgroundVideoDecodeDevice);
    public native void setForegroundVideoDecodeDevice(int foregroundVideoDecodeDevice);
    /**
     * Preset, profile and level are passed as text, while QP, CRF, rate-control bounds and bitrate
     * are ints.
     */
    public native void setEncodePreset(String preset);
    public native void setQPValue(int qPValue);
    public native void setCRFValue(int cRFValue);
    public native void setBpsMode(String bpsMode);
    public native void setRcMinValue(int rcMinValue);
    public native void setRcMaxValue(int rcMaxValue);
    public native void setBitrate(int bitrate);
    public native void setTmpOutput(String tmpOutput);
    public native void setOutput(String output);
    public native void setResDir(String resDir);
    public native void setWorkDir(String workDir);
    public native void setDecodeDevice(int decodeDevice);
    public native void setAudioSampleRate(int audioSampleRate);
    public native void setAudioEncodeBitrate(int audioEncodeBitrate);
    public native void setAudioPreviewBufferSize(int audioPreviewBufferSize);
    public native void setAudioPreviewQueueMinSize(int audioPreviewQueueMinSize);
    public native void setAudioPreviewQueueMaxSize(int audioPreviewQueueMaxSize);
    public native void setAudioEncodeInputSize(int audioEncodeInputSize);
    public native void setVideoEncodeProfile(String videoEncodeProfile);
    public native void setVideoEncodeLevel(String videoEncodeLevel);
    /**
     * The only double setter, so the interval need not be a whole number.
     */
    public native void setVideoEncodeKeyFrameInterval(double videoEncodeKeyFrameInterval);
    /**
     * Read back what the setters gave (StoryRenderContextManager sets them in Kotlin's property form).
     */
    public native int getDecodeDevice();
    /**
     * Not every setter has a getter here. Render width and height, output paths, QP, CRF, bitrate
     * mode, rate-control bounds, audio encode bitrate, preview queue sizes and key frame interval
     * cannot be read back through this class.
     */
    public native int getEncodeDevice();
    public native int getBitrate();
    public native String getEncodePreset();
    public native int getEncodeThread();
    public native int getHeight();
    public native int getWidth();
    public native int getBackgroundVideoDecodeDevice();
    public native int getForegroundVideoDecodeDevice();
    public native int getUserVideoDecodeDevice();
    public native String getVideoEncodeProfile();
    public native String getVideoEncodeLevel();
    public native int getAudioSampleRate();
    public native int getAudioPreviewBufferSize();
    public native int getAudioEncodeInputSize();
    public native String getAudioDir();
    public native String getResDir();
    public native String getWorkDir();
}
