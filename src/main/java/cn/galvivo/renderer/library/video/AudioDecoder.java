/*
 * Decodes audio from a file path natively and yields AudioFrame objects through getNextFrame. The
 * output sample rate, sample format, channel layout and channel count can be set, and metadata,
 * duration and bit rate can be read.
 */
package cn.galvivo.renderer.library.video;

import cn.galvivo.renderer.library.foundation.NativeObject;

public class AudioDecoder extends NativeObject {

    public native String getFilePath();

    public native String getMetadataString();

    public native double getDurationSeconds();

    public native AVTime getAudioDuration();

    public native int getBitRate();

    public native int getOutSampleRate();

    public native void setOutSampleRate(int rate);

    public native int getOutSampleFormat();

    public native void setOutSampleFormat(int format);

    public native long getOutChannelLayout();

    public native void setOutChannelLayout(long layout);

    /**
     * Sets a channel count, apart from the long layout set by setOutChannelLayout. No getter for
     * the count is declared.
     */
    public native void setOutChannels(int nb);

    public native AudioDecoder init(String filePath);

    public native AudioFrame getNextFrame();

    public native void readAudioFormat();

    public native void prepare();

    /**
     * Seeks either by an AVTime in its own time base or, in the overload below, by plain seconds.
     */
    public native void seek(AVTime avTime);

    public native void seek(double seconds);

    public native void restart();

    public native void reset();

    public native void stop();


}
