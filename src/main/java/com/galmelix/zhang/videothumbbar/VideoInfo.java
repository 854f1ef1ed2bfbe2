package com.galmelix.zhang.videothumbbar;

import cn.galvivo.renderer.VideoDecoder;

/**
 * What the thumbnail strip (VideoThumbCutView) draws: the clip's length, the time the strip's width
 * shows (seconds) and the decoder it takes its frames from.
 */
public class VideoInfo {
    public float duration;
    public float visibleDuration;
    public VideoDecoder frameExtractor;
}
