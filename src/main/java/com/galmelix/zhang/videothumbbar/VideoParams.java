package com.galmelix.zhang.videothumbbar;

import android.graphics.RectF;

import cn.galvivo.renderer.VideoDecoder;

/**
 * A clip as the lyric video's cut screen reads it (VideoCutActivity): its path, rotation, length and
 * size (from its decoder, seconds) and the shortest and longest cut allowed.
 */
public class VideoParams {
    public String videoPath;
    public int rotation;
    public float duration;
    public float maxDuration;
    public float minDuration;
    public VideoDecoder decoder;
    public RectF videoRect;
}
