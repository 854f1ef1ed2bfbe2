/*
 * Runs a native job from an input path to an output path, controlled by prepare, start and stop.
 * It reports video duration and frame rate, and audio duration, sample rate and channel count.
 */
package cn.galvivo.renderer.library.video;

import cn.galvivo.renderer.library.foundation.NativeObject;

public class Remuxing extends NativeObject {

    public native Remuxing init(String inputPath, String outputPath);

    public native void prepare();

    public native void start();

    public native void stop();

    public native double getVideoDuration();

    public native int getVideoFrameRate();

    public native double getAudioDuration();

    public native int getAudioSampleRate();

    public native int getAudioChannels();

}
