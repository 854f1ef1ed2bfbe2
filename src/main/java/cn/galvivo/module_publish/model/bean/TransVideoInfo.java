/*
 * Mutable settings for one video transcode: source rotation, format and rates, the trim window,
 * input, output and temp paths, and the sizes. Output defaults are 3,000,000 bit/s, at most 30
 * fps, and a frame interval of 2.
 */
package cn.galvivo.module_publish.model.bean;

import android.media.MediaFormat;

public class TransVideoInfo {
    public String rotation;//"90"
    public String mime;//"video/avc"
    public double sourceBitRate;
    public double sourceFrameRate;
    public double start;
    public double end;
    public MediaFormat mediaFormat;
    public String inputPath;
    public String outputPath;
    public String tempOutputPath;

    public int videoHeight;
    public int videoWidth;
    public int outputWidth;
    public int outputHeight;

    public int currentTrackCount = 0;
    public double duration;
    public int outputBitrate = 3 * 1000000;
    public int outputMaxFramerate = 30;
    public int outputFrameInterval = 2;
    public int outputFramerate;
}
