package cn.galvivo.util;

import android.graphics.RectF;

import cn.galvivo.renderer.VideoReader;

/**
 * A video being cropped: its file, reader and probed properties, and the bounds of the part that
 * may be cut (seconds).
 */
public class VideoClipInfo {
    public String path;
    public String md5;
    public VideoReader reader;
    public float duration;
    public float maxDuration;
    public float minDuration;
    public int bitRate;
    public float frameRate;
    public int videoDegree;
    public RectF videoRect;
    /** Where the clip starts on the source's timeline (the time pickers show times on it). */
    public float startOffset;
}
