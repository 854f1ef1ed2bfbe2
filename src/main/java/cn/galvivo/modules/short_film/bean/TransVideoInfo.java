/*
 * Holds the settings for one video transcode: the source MediaFormat, colour range and transfer,
 * and the input, temporary and output paths. It also carries source and target frame and bit
 * rates, time range, size and rotation.
 */
package cn.galvivo.modules.short_film.bean;

import android.media.MediaFormat;

public class TransVideoInfo {

    public MediaFormat mediaFormat;
    public String colorRange;
    public String colorTransfer;
    public String inputPath;
    public String tempOutputPath;
    public String outputPath;
    public double sourceFrameRate;
    public double targetFrameRate;
    public double sourceBitRate;
    public double targetBitRate;
    public float length;
    public float startTime;
    public float endTime;
    public String mime;

    /**
     * Starts at zero for each new instance.
     */
    public int currentTrackCount = 0;
    public double duration;

    public int videoWidth;
    public int videoHeight;

    public String rotation;
}
