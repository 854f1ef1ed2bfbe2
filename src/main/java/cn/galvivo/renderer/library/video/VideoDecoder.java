/*
 * Base type for the video decoders, exposing file metadata, duration, bit rate, width, height,
 * degree, frame rate and time base. Speed and target frame rate can be set, and getNextFrame
 * produces VideoFrame objects. Source and target frame rate and frame index are exposed as
 * separate values, and isFinished reports the end state.
 */
package cn.galvivo.renderer.library.video;

import cn.galvivo.renderer.library.foundation.NativeObject;

public class VideoDecoder extends NativeObject {

    public native String getFilePath();

    public native String getMetadataString();

    public native AVTime getVideoDuration();

    public native double getDurationSeconds();

    public native int getBitRate();

    public native int getWidth();

    public native int getHeight();

    public native double getSpeed();

    public native void setSpeed(double seconds);

    public native AVRational getFrameRate();

    public native double getSourceFrameRate();

    public native double getTargetFrameRate();

    public native void setTargetFrameRate(double frameRate);

    public native AVRational getTimeBase();

    public native int getDegree();

    public native int getSourceFrameIndex();

    public native int getTargetFrameIndex();

    public native boolean isFinished();

    public native void stop();

    public native VideoFrame getNextFrame();

    public native void prepare();

    /**
     * Seeking comes in three forms: by frame index, by AVTime, or by seconds. restartSecond also
     * takes seconds.
     */
    public native void seekFrame(int frameIdx);

    public native void seek(AVTime avTime);

    public native void seekSecond(double seconds);

    public native void restartSecond(double seconds);

    public native void restart();

    public native void reset();

}
