/*
 * Runs a native audio conversion from an input path to an output path, controlled by prepare,
 * start and stop. Output sample rate, bit rate and channel count each have a setter, with getters
 * for both the input and the output value. audioStart and audioEnd are doubles alongside
 * getAudioDuration.
 */
package cn.galvivo.renderer.library.video;

import cn.galvivo.renderer.library.foundation.NativeObject;

public class TranscodeAAC extends NativeObject {

    public native TranscodeAAC init(String inputPath, String outputPath);

    public native void prepare();

    public native void start();

    public native void stop();

    public native int getInputSampleRate();

    public native void setOutputSampleRate(int rate);

    public native int getOutputSampleRate();

    public native int getInputBitRate();

    public native void setOutputBitRate(int bitRate);

    public native int getOutputBitRate();

    public native int getInputChannels();

    public native void setOutputChannels(int channels);

    public native int getOutputChannels();

    public native double getAudioDuration();

    public native double getAudioStart();

    /**
     * Takes a double, the same type as getAudioDuration and setAudioEnd.
     */
    public native void setAudioStart(double audioStart);

    public native double getAudioEnd();

    public native void setAudioEnd(double audioEnd);
}
